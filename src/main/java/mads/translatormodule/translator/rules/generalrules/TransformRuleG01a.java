/*
 * Moves a multi-valued set attribute of a type out into its own object type joined by a new
 * relationship. The attribute element is the grandparent of its cardinality; a relationship named
 * owner_attribute is built from the owner's id with the original minimum and maximum and the
 * attribute's id with "1" and "1", plus an identifier on the attribute id. A new objecttype
 * reusing the attribute's name and id holds a deep copy of the attribute changed with "1" and "1".
 * The original attribute is then removed from its container.
 */
package mads.translatormodule.translator.rules.generalrules;

import mads.translatormodule.translator.rules.TransformRule;
import mads.translatormodule.translator.utils.nametable.NameTable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Replaces multi-valued attributes having set of values (i,N) by split
 * relationship types.
 * 
 */

public final class TransformRuleG01a extends TransformRule {

	@Override
	public boolean applyTransformRule(Document xmlDoc, Element n, Node gp, NameTable elementsNames) {

		if (!n.getTagName().equals("cardinality")) {
			return false;
		}

		if (!n.getAttribute("type").equals("set")) {
			return false;
		}

		String maxCard = takeMaxCard(n);
		// Only the exact string "1" is rejected; any other maximum, such as "n" or "5", counts as
		// multi-valued.
		if (maxCard.equals("1")) {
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

		System.out.println("Application de G1a");
		Element parentAttr = (Element) n.getParentNode().getParentNode();
		Element parentParentAttr = (Element) gp.getParentNode();
		Element parentObj = (Element) parentParentAttr.getParentNode();
		Element gparent = (Element) parentObj.getParentNode();

		Element newRelationship = createAssociation(xmlDoc,
				parentObj.getAttribute("name") + "_" + parentAttr.getAttribute("name"),
				parentObj.getAttribute("name") + "." + parentAttr.getAttribute("name"),
				parentObj.getAttribute("id"), takeMinCard(n), takeMaxCard(n), "set",
				parentAttr.getAttribute("id"), "1", "1", "");

		Element iden = createIdentifier(xmlDoc, parentAttr.getAttribute("id"));
		newRelationship.appendChild(iden);

		// objet maximalement typé
		Element newObject = xmlDoc.createElement("objecttype");
		newObject.setAttribute("name", parentAttr.getAttribute("name"));
		newObject.setAttribute("id", parentAttr.getAttribute("id"));

		Element typeP = xmlDoc.createElement("typeproperties");
		newObject.appendChild(typeP);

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
		// The new object goes before the first objecttype anywhere in the document, so that
		// element must be a direct child of gparent or the DOM insert throws; with no objecttype
		// at all it is appended at the end.
		gparent.insertBefore(newObject, obj);

		parentParentAttr.removeChild(parentAttr);

		return true;
	}// applyTransformRule()

}// TransformRuleG01a
