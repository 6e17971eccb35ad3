/*
 * Converts a structureddomain into a complexdomain under the same parent. A domain with several
 * components is converted; one with a single component is left alone when that component's numeric
 * max exceeds 1. doIt turns each componentattribute into an attribute with the same id, the
 * component's min, a max of 1 and the component's last child, then removes the structured domain.
 */
package mads.translatormodule.translator.rules.targetrules;

import mads.translatormodule.translator.rules.TransformRule;
import mads.translatormodule.translator.utils.nametable.NameTable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
*	Structured domains are transformed into complex domains
*/
public class TransformRuleCO03 extends TransformRule {

public boolean applyTransformRule(Document root, Element elem, Node grandParent, NameTable names) {
	if (!elem.getTagName().equals("structureddomain")) {
		return false;
	}
	NodeList compAttrList = elem.getElementsByTagName("componentattribute");
	if (compAttrList.getLength() > 1) {
		return doIt(root, elem, compAttrList);
	}
	Element compAttr = (Element) compAttrList.item(0);
	NodeList maxList = compAttr.getElementsByTagName("max");
	Element max = (Element) maxList.item(0);
	String maxVal = max.getAttribute("value");
	try {
		int val = Integer.parseInt(maxVal);
		if (val > 1) {
			return false;
		}
	}
	catch (Exception e) {
		// non-numeric maximum: transform anyway
	}
	return doIt(root, elem, compAttrList);
}

	private boolean doIt(Document root, Element elem, NodeList compAttrList) {
	Element uDefDom = (Element) elem.getParentNode();
	Element complDom = root.createElement("complexdomain");
	uDefDom.appendChild(complDom);
	Element compAttr = null;
	// compAttrList is live, so removing each component from elem shrinks it and item(0) is always
	// the next one; each component must be a direct child of elem.
	while (compAttrList.getLength() != 0) {
		compAttr = (Element) compAttrList.item(0);
		Element attr = root.createElement("attribute");
		attr.setAttribute("name", createCleanString(compAttr.getAttribute("name"), "", ""));
		attr.setAttribute("id", compAttr.getAttribute("id"));
		complDom.appendChild(attr);
		// Example: a component street with min 0 and max n becomes attribute street with
		// cardinalitysbl min 0, max 1.
		Element min = (Element) compAttr.getElementsByTagName("min").item(0);
		Element card = root.createElement("cardinalitysbl");
		card.setAttribute("min", min.getAttribute("value"));
		card.setAttribute("max", "1");
		attr.appendChild(card);
		attr.appendChild(compAttr.getLastChild());
		elem.removeChild(compAttr);
	}
	Element parent = (Element) elem.getParentNode();
	parent.removeChild(elem);
	System.out.println("Applying rule CO3");
	return true;
	}

}
