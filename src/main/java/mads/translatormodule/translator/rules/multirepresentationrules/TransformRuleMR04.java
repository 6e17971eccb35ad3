package mads.translatormodule.translator.rules.multirepresentationrules;

import mads.translatormodule.translator.rules.TransformRule;
import mads.translatormodule.translator.utils.nametable.NameTable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Transformation Rule MR04 : Transformation of the visibility R-stamps of an object/relationship type (or of an attribute/method that has only one decsription
 */
public final class TransformRuleMR04 extends TransformRule {
	private boolean entre = true;
	private boolean ent = true;

	/**
	 * Runs on the schema element once the earlier rules have used the rstamprefs, and removes
	 * every one of them. Returns false once none remain, which ends repeated application.
	 */
	@Override
	public boolean applyTransformRule(Document root, Element n, Node grandParent, NameTable names) {

		if (!n.getTagName().equals("schema"))
			return false;

		// Return if there is no more any rstampref element
		if (n.getElementsByTagName("rstampref").getLength() == 0)
			return false;

		Node Rstamp = null;
		// the node list is live, so it shrinks as elements are removed
		NodeList rstampList = n.getElementsByTagName("rstampref");
		// The list is live, so item(0) is always the next one. Walking by index would skip every
		// other element.
		while (rstampList.getLength() != 0) {
			Rstamp = rstampList.item(0);
			Node pere = Rstamp.getParentNode();

			pere.removeChild(Rstamp);
		}
		System.out.print("Applying rule MR4 : ");
		System.out
				.println("Transformation of the visibility R-stamps of an object/ relationship type (or of an attribute (method) that has only one decsription");
		return true;
	}

}
