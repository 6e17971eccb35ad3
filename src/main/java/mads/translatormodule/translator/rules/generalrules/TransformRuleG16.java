/*
 * Converts an "evolutionrel" element into an association in place. It then adds an integrity
 * constraint requiring every object linked to the owning element to share the same TR_id. The
 * constraint's text, name and referto are taken from the element two levels above the replaced
 * node.
 */
package mads.translatormodule.translator.rules.generalrules;

import mads.translatormodule.translator.rules.TransformRule;
import mads.translatormodule.translator.utils.nametable.NameTable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Transformation of relationships' evolutions ("evolutionrel's")
 * 
 *
 */
public final class TransformRuleG16 extends TransformRule
{


	public boolean applyTransformRule(Document root, Element n,Node grandParent, NameTable names)  {
		// We check if (n) is an "evolutionrel"
		if (!n.getTagName().equals("evolutionrel"))
			return false;

		// We transform (n) into a "association" :
		Element parent=(Element)n.getParentNode();
		// The parent is read before the swap because n has no parent once replaced.
		parent.replaceChild(transformRelationToAssociation(root,n,"evolutionrel"),n);

		// gParent, the element owning the relation, supplies the constraint's name and id.
		Element gParent=(Element)parent.getParentNode();
		String icText="For each occurence of "+gParent.getAttribute("name")+", all the linked objects must have the same "+"TR_"+"id.";
		// The constraint is created with the document element as its parent argument, not next to
		// the relationship.
		Element ic=createTextElement(root, root.getDocumentElement(), "integrityconstraint", icText);
		ic.setAttribute("name","Evolution "+gParent.getAttribute("name"));
		// referto ties the constraint back to the owning element's id.
		ic.setAttribute("referto",gParent.getAttribute("id"));

		System.out.print("Applying rule G16: ");
		System.out.println("Transformation of evolutions");
		return true;
	}

}
