/*
 * Works like the plain multi-valued case, with one addition for a component whose last child is a
 * domainref to a userdefdomain ending in a complexdomain. That domain is first promoted: a new
 * objecttype with its name and id takes over the complexdomain's children, the domain is removed,
 * and the domainref becomes a refattribute holding an objectref. The multivalueddomain then
 * receives the cardinality and the reference.
 */
package mads.translatormodule.translator.rules.targetrules;

import mads.translatormodule.translator.rules.TransformRule;
import mads.translatormodule.translator.utils.nametable.NameTable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
*	Multi-valued component pointing to a complex domain gets out of structured domain;
*	the complex domain becomes an object type
*/
public class TransformRuleCO04b extends TransformRule {

public boolean applyTransformRule(Document root, Element elem, Node grandParent, NameTable names) {
	if (!elem.getTagName().equals("max")) {
		return false;
	}
	if (elem.getAttribute("value").equals("1")) {
		return false;
	}
	Element card = (Element) elem.getParentNode();
	Element compAttr = (Element) card.getParentNode();
	if (compAttr.getTagName().equals("multivalueddomain")) {
		return false;
	}
	Element ref = (Element) compAttr.getLastChild();
	Element strDom = (Element) compAttr.getParentNode();
	Element uDefDom = (Element) strDom.getParentNode();
	Element schema = (Element) uDefDom.getParentNode();
	if (ref.getTagName().equals("domainref")) {
		String idref = ref.getAttribute("idref");
		Element dom = null;
		NodeList domList = schema.getElementsByTagName("userdefdomain");
		for (int i = 0; i < domList.getLength(); i++) {
			dom = (Element) domList.item(i);
			if (dom.getAttribute("id").equals(idref)) {
				// Pushing i past the end stops the search with dom holding the match.
				i = domList.getLength() + 1;
			}
		}
		Element typ = (Element) dom.getLastChild();
		if (typ.getTagName().equals("complexdomain")) {
			Element obj = root.createElement("objecttype");
			obj.setAttribute("name", createCleanString(dom.getAttribute("name"), "", ""));
			obj.setAttribute("id", dom.getAttribute("id"));
			// The object is placed before the first objecttype; with none, item returns null and
			// insertBefore appends at the end.
			schema.insertBefore(obj, schema.getElementsByTagName("objecttype").item(0));
			NodeList childList = typ.getChildNodes();
			// The child list is live, so moving item(0) each time drains it.
			while (childList.getLength() != 0) {
				obj.appendChild(childList.item(0));
			}
			schema.removeChild(dom);
			Element refAttr = root.createElement("refattribute");
			ref.getParentNode().replaceChild(refAttr, ref);
			Element objRef = root.createElement("objectref");
			// ref was detached by replaceChild but still carries its idref, and the new object
			// reuses the domain id, so the reference resolves to it.
			objRef.setAttribute("idref", ref.getAttribute("idref"));
			refAttr.appendChild(objRef);
			ref = refAttr;
		}
	}
	Element mvDom = root.createElement("multivalueddomain");
	mvDom.setAttribute("name", createCleanString(compAttr.getAttribute("name"), "", ""));
	mvDom.setAttribute("id", compAttr.getAttribute("id"));
	mvDom.appendChild(card);
	mvDom.appendChild(ref);
	uDefDom.appendChild(mvDom);
	uDefDom.removeChild(strDom);
	System.out.println("Applying rule CO4b");
	return true;
	}

}
