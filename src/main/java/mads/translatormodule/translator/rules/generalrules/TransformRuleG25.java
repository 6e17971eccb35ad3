/*
 * Replaces an equivalence element with the association built by transformRelationToAssociation,
 * then adds an integrity constraint under the document element stating that objects linked by the
 * enclosing relationship (grandParent) must share the same OID, named after it and referring to
 * its id.
 */
package mads.translatormodule.translator.rules.generalrules;

import mads.translatormodule.translator.rules.TransformRule;
import mads.translatormodule.translator.utils.nametable.NameTable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Transformation Rule G25 : The transformation of the equivalence relationship
 */
public final class TransformRuleG25 extends TransformRule {

	@Override
	public boolean applyTransformRule(Document root, Element n,
			Node grandParent, NameTable names) {
		// Check element MADS
		if (!n.getTagName().equals("equivalence"))
			return false;
		// Relationship transformation
		n.getParentNode().replaceChild(
				transformRelationToAssociation(root, n, "equivalence"), n);

		//  Generate the IC from an equivalence relationship
		Element gp = (Element) grandParent;
		// grandParent must be an Element; its name and id label the constraint.
		String icText = "Linked objects in the equivalence relation: "
				+ gp.getAttribute("name") + " must have the same OID";
		Element ic = createTextElement(root, root.getDocumentElement(),
				"integrityconstraint", icText);
		ic.setAttribute("name", "Equivalence relation " + gp.getAttribute("name"));
		ic.setAttribute("referto", gp.getAttribute("id"));
		System.out.print("Applying rule G25: ");
		System.out.println("Transformation of equivalence");
		return true;
	}

}
