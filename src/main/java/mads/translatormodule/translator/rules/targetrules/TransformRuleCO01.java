/*
 * Flattens a typeproperties element into its parent object. Each element child is moved, in order,
 * to just before typeproperties, which is then removed together with any leftover non-element
 * children.
 */
package mads.translatormodule.translator.rules.targetrules;

import mads.translatormodule.translator.rules.TransformRule;
import mads.translatormodule.translator.utils.nametable.NameTable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
	Moves type properties to the objectype
*/
public class TransformRuleCO01 extends TransformRule {

public boolean applyTransformRule(Document root, Element elem, Node grandParent, NameTable names) {
	if (!elem.getTagName().equals("typeproperties")) {
		return false;
	}
	Element obj = (Element) elem.getParentNode();
	NodeList list = elem.getChildNodes();
	int i = 0;
	while (i < list.getLength() && list.item(i).getNodeType() != Node.ELEMENT_NODE) {
		i++;
	}
	Element attr = (Element) list.item(i);
	// The child list is live, so each move shrinks it and the scan restarts at index 0; when no
	// element remains, item returns null and the loop ends.
	while (attr != null) {
		obj.insertBefore(attr, elem);
		i = 0;
		while (i < list.getLength() && list.item(i).getNodeType() != Node.ELEMENT_NODE) {
			i++;
		}
		attr = (Element) list.item(i);
	}
	obj.removeChild(elem);
	System.out.println("Applying rule CO1");
	return true;
}

}
