/*
 * Moves a multi-valued bag attribute of a type out into its own object type joined by a new
 * relationship. The relationship named owner_attribute is built from the owner's id with the
 * original minimum and maximum and the attribute's id with "1" and "1", and it receives
 * typeproperties holding an attribute named card over the integer basic domain. A new objecttype
 * reusing the attribute's name and id holds a deep copy of the attribute changed with "1" and "1",
 * and the original attribute is removed from its container.
 */
package mads.translatormodule.translator.rules.generalrules;

import mads.translatormodule.translator.rules.TransformRule;
import mads.translatormodule.translator.utils.nametable.NameTable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Replaces each multi-valued attribute having a bag of values by an
 * equivalent attribute represented as a relationship type.
 * 
 */
public final class TransformRuleG02a extends TransformRule {

	/**
	 * Transformation rule G2a
	 */
	@Override
	public boolean applyTransformRule(Document xmlDoc, Element n, Node gp, NameTable elementsNames) {

		if (!n.getTagName().equals("cardinality")) {
			return false;
		}

		String maxCard = takeMaxCard(n);
		// Checked before the type, so any maximum other than the exact string "1" reaches the bag
		// test.
		if (maxCard.equals("1")) {
			return false;
		}

		if (!n.getAttribute("type").equals("bag")) {
			return false;
		}

		Element parent = (Element) n.getParentNode();
		if (!parent.getTagName().equals("attributedeclaration")) {
			return false;
		}

		Element gParent = (Element) gp.getParentNode();
		if (gParent.getTagName().equals("complexattribute")) {
			return false;
		}

		System.out.println("Application de G2a");
		Element parentAttr = (Element) n.getParentNode().getParentNode();
		Element parentParentAttr = (Element) gp.getParentNode();
		Element parentObj = (Element) parentParentAttr.getParentNode();
		Element gparent = (Element) parentObj.getParentNode();
		Element newRelationship = createAssociation(xmlDoc,
				parentObj.getAttribute("name") + "_" + parentAttr.getAttribute("name"),
				parentObj.getAttribute("name") + "." + parentAttr.getAttribute("name"),
				parentObj.getAttribute("id"), takeMinCard(n), takeMaxCard(n), "set",
				parentAttr.getAttribute("id"), "1", "1", "");

		Element newAttribute = createAttribute(xmlDoc, "card", parentObj.getAttribute("name") + "."
				+
				"card", "1", "1", "", "predefineddomain", "basicdomain", "integer", " ");

		Element typeProperties = xmlDoc.createElement("typeproperties");
		typeProperties.appendChild(newAttribute);

		newRelationship.appendChild(typeProperties);

		// objet maximalement typé
		Element newObject = xmlDoc.createElement("objecttype");
		newObject.setAttribute("name", parentAttr.getAttribute("name"));
		newObject.setAttribute("id", parentAttr.getAttribute("id"));

		Element typeP = xmlDoc.createElement("typeproperties");
		newObject.appendChild(typeP);

		// cloneNode(true) copies the whole attribute subtree, so the original can be removed
		// afterwards without touching the copy.
		Element attr = (Element) parentAttr.cloneNode(true);
		attr = changeAttribute(attr, parentAttr.getAttribute("name"),
				newObject.getAttribute("name") + "." + parentAttr.getAttribute("name"), "",
				"1", "1");
		typeP.appendChild(attr);

		// add nodes
		gparent.appendChild(newRelationship);
		Element schema = xmlDoc.getDocumentElement();
		NodeList objList = schema.getElementsByTagName("objecttype");
		Element obj = (Element) objList.item(0);
		// The first objecttype in the document must be a direct child of gparent for this insert;
		// the new object goes ahead of it, and is appended at the end if there is none.
		gparent.insertBefore(newObject, obj);
		parentParentAttr.removeChild(parentAttr);

		return true;
	}// applyTransformRule()

}// TransformRuleG02a
