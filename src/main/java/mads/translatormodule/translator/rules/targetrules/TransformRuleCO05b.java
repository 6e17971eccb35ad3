/*
 * Handles spatialdomain elements two levels below an attribute or a multivalueddomain. Under an
 * attribute, a non-geo type is set to geo and an integrity constraint keeps the old type. Under a
 * multivalueddomain, a new objecttype with one geometry attribute (cardinality 1..1, with an
 * identifier on it) receives the spatial domain, and the multivalued domain points to it through a
 * refattribute. In that case a non-geo type is then converted the same way.
 */
package mads.translatormodule.translator.rules.targetrules;

import mads.translatormodule.translator.rules.TransformRule;
import mads.translatormodule.translator.utils.nametable.NameTable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
*	Spatial extent of a domain is set to type 'geo'
*	Multi-valued domain that itself is based on a spatial domain gets its own object type
*/
public class TransformRuleCO05b extends TransformRule {
	
public boolean applyTransformRule(Document root, Element elem, Node grandParent, NameTable names) {
	if (!elem.getTagName().equals("spatialdomain")) {
		return false;
	}
	Element attr = (Element) elem.getParentNode().getParentNode();
	boolean attrDef = attr.getTagName().equals("attribute");
	boolean mvDom = attr.getTagName().equals("multivalueddomain");
	if (!attrDef && !mvDom) {
		return false;
	}
	boolean isGeo = elem.getAttribute("type").equals("geo");
	// A geo spatial domain under a plain attribute needs nothing, but under a multivalueddomain it
	// still gets its own object.
	if (!mvDom && isGeo) {
		return false;
	}
	if (!mvDom) {
		Element uDefDom = elem;
		boolean found = false;
		while (!found) {
			uDefDom = (Element) uDefDom.getParentNode();
			if (uDefDom.getTagName().equals("userdefdomain") || uDefDom.getTagName().equals("objecttype")) {
				found = true;
			}
		}
		String oldType = elem.getAttribute("type");
		elem.setAttribute("type", "geo");
		String text = "Domain is of " + oldType + " spatial extent";
		Element ic = createTextElement(root, root.getDocumentElement(), "integrityconstraint", text);
		ic.setAttribute("name", "Spatial extent of domain/objecttype " + uDefDom.getAttribute("name"));
		ic.setAttribute("referto", attr.getAttribute("id"));
    }
    // multivalueddomain use
	else {
		Element parent = (Element) elem.getParentNode();
		Element obj = root.createElement("objecttype");
		String name = createCleanString(attr.getAttribute("name"), "TR_", "_geom");
		// The id adds "_" and a random long to the name, so each run draws a new id.
		String id = createCleanString(name, "", ("_" + random.nextLong()));
		obj.setAttribute("name", name);
		obj.setAttribute("id", id);
		names.addElement(attr, obj);
		// Inserted before the first integrityconstraint of the document element, or appended at
		// the end if there is none.
		root.getDocumentElement().insertBefore(obj, root.getDocumentElement().getElementsByTagName("integrityconstraint").item(0));
		Element geoAttr = root.createElement("attribute");
		geoAttr.setAttribute("name", createCleanString("geometry", "TR_", ""));
		String idGeo = createCleanString("geometry", "TR_", ("_" + random.nextLong()));
		geoAttr.setAttribute("id", idGeo);
		obj.appendChild(geoAttr);
		Element card = root.createElement("cardinalitysbl");
		card.setAttribute("min", "1");
		card.setAttribute("max", "1");
		geoAttr.appendChild(card);
		Element predDom = root.createElement("predefineddomain");
		geoAttr.appendChild(predDom);
		// Moving elem here detaches it from parent, which replaceChild then swaps for the
		// refattribute inside the multivalueddomain.
		predDom.appendChild(elem);
		Element refAtt = root.createElement("refattribute");
		attr.replaceChild(refAtt, parent);
		Element objRef = root.createElement("objectref");
		objRef.setAttribute("idref", id);
		refAtt.appendChild(objRef);
		Element iden = root.createElement("identifier");
		obj.appendChild(iden);
		Element attrRef = root.createElement("attributeref");
		attrRef.setAttribute("idref", idGeo);
		iden.appendChild(attrRef);
        if (!isGeo) {
			Element uDefDom = elem;
			boolean found = false;
			// elem now sits under predefineddomain, then the geometry attribute, then the new
			// objecttype, so the walk stops at the new object; the constraint is named after it
			// and refers to the geometry attribute.
			while (!found) {
				uDefDom = (Element) uDefDom.getParentNode();
				if (uDefDom.getTagName().equals("userdefdomain") || uDefDom.getTagName().equals("objecttype")) {
					found = true;
				}
			}
			String oldType = elem.getAttribute("type");
			elem.setAttribute("type", "geo");
			String text = "Domain is of " + oldType + " spatial extent";
			Element ic = createTextElement(root, root.getDocumentElement(), "integrityconstraint", text);
			ic.setAttribute("name", "Spatial extent of objecttype " + uDefDom.getAttribute("name"));
			ic.setAttribute("referto", geoAttr.getAttribute("id"));
		}
	}  
  
  System.out.println("Applying rule CO5");
  return true;
}

}
