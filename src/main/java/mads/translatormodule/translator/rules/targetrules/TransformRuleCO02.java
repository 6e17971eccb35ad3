/*
 * Replaces an attributedeclaration inside an attribute with a cardinalitysbl element followed by
 * the declaration's last child. The min and max come from takeAttributeMinCard and
 * takeAttributeMaxCard for the attribute. The declaration and any other children it holds are then
 * dropped.
 */
package mads.translatormodule.translator.rules.targetrules;

import mads.translatormodule.translator.rules.TransformRule;
import mads.translatormodule.translator.utils.nametable.NameTable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
	attribute gets embedded min and max cardinality from attributedeclaration
 */
public class TransformRuleCO02 extends TransformRule {

public boolean applyTransformRule(Document root, Element elem, Node grandParent, NameTable names) {
	if (!elem.getTagName().equals("attributedeclaration")) {
		return false;
	}
	Element attr = (Element) elem.getParentNode();
	Element cardSBL = root.createElement("cardinalitysbl");
	cardSBL.setAttribute("min", takeAttributeMinCard(attr));
	cardSBL.setAttribute("max", takeAttributeMaxCard(attr));
	attr.appendChild(cardSBL);
	attr.appendChild(elem.getLastChild());
	attr.removeChild(elem);
	System.out.println("Applying rule CO2");
	return true;
}

}
