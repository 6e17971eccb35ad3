/*
 * Turns an "aggregation" element into the association element built by the inherited
 * transformRelationToAssociation helper, swapping it in place under the same parent.
 */
package mads.translatormodule.translator.rules.generalrules;

import mads.translatormodule.translator.rules.TransformRule;
import mads.translatormodule.translator.utils.nametable.NameTable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Transformation of aggregations into associations
 * 
 *
 */
public final class TransformRuleG15 extends TransformRule
{


	/**
	 * Returns false for any other tag and leaves the document untouched.
	 */
	public boolean applyTransformRule(Document root, Element n,Node grandParent, NameTable names)
	{
		// We check if the node is an "aggregation"
		if (!n.getTagName().equals("aggregation"))
			return false;
		// The new association takes n's place among its siblings, and n is detached afterwards.
		n.getParentNode().replaceChild(transformRelationToAssociation(root,n,"aggregation"),n);

		System.out.print("Applying rule G15: ");
		System.out.println("Transformation of aggregations");
		return true;
	}

}
