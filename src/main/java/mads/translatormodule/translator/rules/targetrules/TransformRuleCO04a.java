/*
 * Pulls a multi-valued component out of its structured domain. It fires on a max element whose
 * value isn't "1" and builds a multivalueddomain with the component's name and id. The component's
 * cardinality element and last child are moved into it, it is appended to the user-defined domain,
 * and the whole structured domain is removed, including any other components.
 */
package mads.translatormodule.translator.rules.targetrules;

import mads.translatormodule.translator.rules.TransformRule;
import mads.translatormodule.translator.utils.nametable.NameTable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
*	MultiValuedDomain without object reference gets out of structured domain
*/
public class TransformRuleCO04a extends TransformRule {

public boolean applyTransformRule(Document root, Element elem, Node grandParent, NameTable names) {
	if (!elem.getTagName().equals("max")) {
		return false;
	}
	if (elem.getAttribute("value").equals("1")) {
		return false;
	}
	Element card = (Element) elem.getParentNode();
	Element compAttr = (Element) card.getParentNode();
	// A max already inside a multivalueddomain is skipped, so the rule doesn't fire again on its
	// own output.
	if (compAttr.getTagName().equals("multivalueddomain")) {
		return false;
	}
	Element strDom = (Element) compAttr.getParentNode();
	Element uDefDom = (Element) strDom.getParentNode();
	Element mvDom = root.createElement("multivalueddomain");
	mvDom.setAttribute("name", createCleanString(compAttr.getAttribute("name"), "", ""));
	mvDom.setAttribute("id", compAttr.getAttribute("id"));
	mvDom.appendChild(card);
	mvDom.appendChild(compAttr.getLastChild());
	uDefDom.appendChild(mvDom);
	uDefDom.removeChild(strDom);
	System.out.println("Applying rule CO4a");
	return true;
	}

}
