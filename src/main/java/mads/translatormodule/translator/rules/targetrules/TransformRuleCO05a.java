/*
 * Forces a non-geo spatialdomain to type geo and records the lost type. It walks up to the nearest
 * userdefdomain or objecttype to get a name, then adds an integrity constraint that refers to the
 * element two levels above the spatial domain.
 */
package mads.translatormodule.translator.rules.targetrules;

import mads.translatormodule.translator.rules.TransformRule;
import mads.translatormodule.translator.utils.nametable.NameTable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
Spatial extent of a domain is set to type 'geo'
*/
public class TransformRuleCO05a extends TransformRule {
	
public boolean applyTransformRule(Document root, Element elem, Node grandParent, NameTable names) {
	if (!elem.getTagName().equals("spatialdomain")) {
		return false;
	}
	if (elem.getAttribute("type").equals("geo")) {
		return false;
	}
	Element attr = (Element) elem.getParentNode().getParentNode();
	Element uDefDom = elem;
	boolean found = false;
	while (!found) {
		uDefDom = (Element) uDefDom.getParentNode();
		if (uDefDom.getTagName().equals("userdefdomain") || uDefDom.getTagName().equals("objecttype")) {
			found = true;
		}
	}
	// Example: type line inside objecttype River gives the text "Domain is of line spatial extent"
	// with the name "Spatial extent of domain/objecttype River".
	String oldType = elem.getAttribute("type");
	elem.setAttribute("type", "geo");
	String text = "Domain is of " + oldType + " spatial extent";
	Element ic = createTextElement(root, root.getDocumentElement(), "integrityconstraint", text);
	ic.setAttribute("name", "Spatial extent of domain/objecttype " + uDefDom.getAttribute("name"));
	ic.setAttribute("referto", attr.getAttribute("id"));
	System.out.println("Applying rule CO5");
	return true;
  }

}
