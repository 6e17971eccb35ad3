/*
 * Flattens an identifier: every attributeref under it becomes a direct child, and the
 * attributereference wrappers are then removed. Identifiers without wrappers are left unchanged.
 */
package mads.translatormodule.translator.rules.targetrules;

import mads.translatormodule.translator.rules.TransformRule;
import mads.translatormodule.translator.utils.nametable.NameTable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
*	Moves the attributeref elements directly under the identifier and removes the attributereference elements
*/
		public class TransformRuleCO06 extends TransformRule {

public boolean applyTransformRule(Document root, Element n, Node grandParent, NameTable names) {
	if (!n.getTagName().equals("identifier")) {
		return false;
	}
	NodeList attrRefer = n.getElementsByTagName("attributereference");
	if (attrRefer.getLength() == 0) {
		return false;
	}
	NodeList refAttr = n.getElementsByTagName("attributeref");
	// The list keeps its length because moved nodes remain descendants, so appending item(0) once
	// per node moves each one to the end in document order.
	for (int i = 0; i < refAttr.getLength(); i++) {
		n.appendChild(refAttr.item(0));
	}
	while (attrRefer.getLength() != 0) {
		n.removeChild(attrRefer.item(0));
	}
	System.out.println("Applying rule CO6");
	return true;
}

}
