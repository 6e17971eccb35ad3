/*
 * Replaces a set-to-set relationship with an object type: the relationship owning the settoset
 * element becomes a new objecttype that keeps its id and attributes, and each element child of
 * settoset yields a new relationshiptype linking that participant to the new object through two
 * roles. The old relationship is removed last, and each created element is recorded in the name
 * table against its source.
 */
package mads.translatormodule.translator.rules.generalrules;

import mads.translatormodule.translator.rules.TransformRule;
import mads.translatormodule.translator.utils.nametable.NameTable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Transformation Rule G24 : The transformation of "set-to-set"
 */
public final class TransformRuleG24 extends TransformRule {

	public boolean applyTransformRule(Document root, Element n,
			Node grandParent, NameTable names) {
		// element MADS concerné
		if (!n.getTagName().equals("settoset"))
			return false;

		// The settoset element is expected two levels below the relationship, so parentRel is its
		// grandparent and grandP is the relationship's own parent.
		Element parentTypeRel = (Element) n.getParentNode();
		Element parentRel = (Element) parentTypeRel.getParentNode();
		Element grandP = (Element) parentRel.getParentNode();
		String nomRel = parentRel.getAttribute("name");

		//-- Transform the relationship parentRel into an object type
		Element newObject = root.createElement("objecttype");
		newObject.setAttribute("name", createCleanString(nomRel, "TR_", ""));
		// Reusing the relationship's id lets refId point every new role's objectref at this
		// object.
		newObject.setAttribute("id", parentRel.getAttribute("id"));
		String refId = newObject.getAttribute("id");
		Element typeP = root.createElement("typeproperties");
		newObject.appendChild(typeP);

		// Add attributes of the relationship parentRel into the new object
		addAttributeRelationShipToObject(root, parentRel, newObject);

		// Insert the new object into the schema
		Element schema = root.getDocumentElement();
		NodeList objList = schema.getElementsByTagName("objecttype");
		Element object = (Element) objList.item(0);
		// If no objecttype exists, item(0) is null and the object is appended to grandP; otherwise
		// that first objecttype must be a child of grandP.
		grandP.insertBefore(newObject, object);

		// move the roles and relationships ref
		NodeList list = n.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			if (list.item(i).getNodeType() == Node.ELEMENT_NODE) {
				Element elem = (Element) list.item(i);
				String nomElem = elem.getAttribute("name");
				String name = createCleanString(nomRel + "_" + nomElem,
						"TR_", "");
				Element rel = root.createElement("relationshiptype");
				rel.setAttribute("name", name);
				rel.setAttribute("id", createCleanString(name, "", "_"
						+ random.nextLong()));
				schema.insertBefore(rel, schema
						.getElementsByTagName("relationshiptype").item(0));
				names.addElement(parentRel, rel);
				Element tmp2 = root.createElement("relationtype");
				rel.appendChild(tmp2);
				Element tmp1 = root.createElement("association");
				tmp2.appendChild(tmp1);
				tmp2 = root.createElement("role");
				tmp2.setAttribute("id", elem.getAttribute("id"));
				tmp1.appendChild(tmp2);
				// appendChild moves the participant's first cardinality and objectref out of elem
				// into this role rather than copying them.
				tmp2.appendChild(elem.getElementsByTagName("cardinality")
						.item(0));
				tmp2.appendChild(elem.getElementsByTagName("objectref").item(0));
				if (elem.getTagName().equals("role")) {
					tmp2 = createRole(root, rel, "1", "1", "", refId);
					tmp1.appendChild(tmp2);
					names.addElement(elem, tmp2);
				} else {
					tmp2 = root.createElement("role");
					tmp2.setAttribute("id", createCleanString(nomRel, "TR_", "_"+random.nextLong()));
					tmp1.appendChild(tmp2);
					// A fresh lookup now returns elem's next cardinality, since the first was
					// moved above, so a non-role child must carry two.
					tmp2.appendChild(elem.getElementsByTagName("cardinality").item(0));
					Element ref = root.createElement("objectref");
					ref.setAttribute("idref", refId);
					tmp2.appendChild(ref);
					tmp1.appendChild(tmp2);
					names.addElement(elem, tmp2);
				}
			}
		}
		// Remove Rel
		grandP.removeChild(parentRel);
		System.out.print("applying rule G24 : ");
		System.out
				.println("Transformation of 'set-to-set' generations");
		return true;
	}
}
