/*
 * Merges an association relationship into one of its participating objects when no role is a list
 * and the relationship is outside any inheritance hierarchy. The target is the object of a 1..1
 * role, or failing that a 0..1 role, and the relationship's attributes and methods move into it.
 * Each other role becomes a pair of opposite references between the target and that role's object.
 * The relationship is then removed, and an integrity constraint says the target's ref attributes
 * are valued together.
 */
package mads.translatormodule.translator.rules.generalrules;

import mads.translatormodule.translator.rules.TransformRule;
import mads.translatormodule.translator.utils.nametable.NameTable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class TransformRuleG13b extends TransformRule {
	private int kname = 0;

	public boolean applyTransformRule(Document root, Element n, Node grandParent, NameTable names) {
		if (!n.getTagName().equals("association"))
			return false;

		boolean listExist = false;
		NodeList list;
		NodeList roleList = n.getElementsByTagName("role");
		boolean found01, found11;
		NodeList cardList;
		Element Role, objRef, card;
		// Any role whose first cardinality has type "list" rules the merge out.
		for (int i = 0; i < roleList.getLength(); i++) {
			Element role = (Element) roleList.item(i);
			cardList = role.getElementsByTagName("cardinality");
			card = (Element) cardList.item(0);
			if (card.getAttribute("type").equals("list"))
				listExist = true;
		}
		if (listExist)
			return false;

		Element parent = (Element) n.getParentNode();
		Element gParent = (Element) parent.getParentNode();
		String idRel = gParent.getAttribute("id");
		// A relationship with its own rsupertypes, or one named by a relationshipref in
		// rsupertypes under the enclosing element, is left alone.
		list = gParent.getElementsByTagName("rsupertypes");
		if (list.getLength() != 0)
			return false;
		Element gGParent = (Element) gParent.getParentNode();
		list = gGParent.getElementsByTagName("rsupertypes");
		for (int i = 0; i < list.getLength(); i++) {
			Element rSuper = (Element) list.item(i);
			NodeList rRefList = rSuper.getElementsByTagName("relationshipref");
			for (int j = 0; j < rRefList.getLength(); j++) {
				Element rRef = (Element) rRefList.item(j);
				if (idRel.equals(rRef.getAttribute("idref")))
					return false;
			}
		}
		String idrefToObjStore = "";
		
		// pick the target role: a 1:1 role wins over a 0:1 role
		Element roleCible = null;
		found01 = false;
		found11 = false;
		// The first 1..1 role wins outright; a 0..1 role is kept only until a 1..1 role appears.
		// Example: roles 0..1, 1..1, 0..n pick the second role and set found11, so new references
		// get minimum 1.
		for (int i = 0; i < roleList.getLength(); i++) {
			Role = (Element) roleList.item(i);
			card = takeCardElementToRole(Role);
			list = Role.getElementsByTagName("objectref");
			objRef = (Element) list.item(0);
			if (!found11 && takeMinCard(card).equals("1") && takeMaxCard(card).equals("1")) {
				found11 = true;
				found01 = false;
				idrefToObjStore = objRef.getAttribute("idref");
				roleCible = Role;
			} else {
				if (!found01 && !found11 && takeMinCard(card).equals("0") && takeMaxCard(card).equals("1")) {
					found01 = true;
					idrefToObjStore = objRef.getAttribute("idref");
					roleCible = Role;
				}
			}
		}
		if (!found01 && !found11)
			return false;
		
		Element objCible = getObjectByRef(root, idrefToObjStore);
		// The relationship is mapped to the target object in the name table before the
		// relationship is removed.
		names.addElement(gParent, objCible);
			
		// attributes & methods
		NodeList typeProList = objCible.getElementsByTagName("typeproperties");
		Element typeProCible = (Element) typeProList.item(0);
		NodeList methList = typeProCible.getElementsByTagName("method");
		Element meth = (Element) methList.item(0);
			
		typeProList = gParent.getElementsByTagName("typeproperties");
		Element typeProOrig = (Element) typeProList.item(0);
		if (typeProOrig != null) {
			NodeList propList = typeProOrig.getChildNodes();
			// getChildNodes is live, so each insertBefore moves the first child out and shortens
			// the list. The loop ends once every child, text nodes included, sits before the
			// target's first method.
			while (propList.getLength() != 0) 
				typeProCible.insertBefore(propList.item(0), meth);
		} 
			
		for (int k = 0; k < roleList.getLength(); k++) {
			Element role = (Element) roleList.item(k);
			list = role.getElementsByTagName("objectref");
			objRef = (Element) list.item(0);
			String idref = objRef.getAttribute("idref");
			// Roles are matched by objectref idref, so any role pointing at the target's own
			// object is skipped, not only the chosen role.
			if (!idref.equals(idrefToObjStore)) {
				Element obj = getObjectByRef(root, idref);
				typeProList = obj.getElementsByTagName("typeproperties");
				typeProOrig = (Element) typeProList.item(0);
				methList = typeProOrig.getElementsByTagName("method");
				Element meth2 = (Element) methList.item(0);
					
				// The target's reference is 1..1 when a 1..1 role was chosen and 0..1 otherwise.
				String minCard = "0";
				if (found11)
					minCard = "1";
				Element newAttr = root.createElement("attribute");
				String name = createCleanString(obj.getAttribute("name"), "TR_", "ref");
				newAttr.setAttribute("name", name);
				newAttr.setAttribute("id", createCleanString(name, "", "_" + random.nextLong()));
				names.addElement(roleCible, newAttr);
				typeProCible.insertBefore(newAttr, meth);
					
				Element attrDecl = root.createElement("attributedeclaration");
				newAttr.appendChild(attrDecl);
				Element Card = createCardinality(root, minCard, "1", "");
				attrDecl.appendChild(Card);
				Element refAtt = root.createElement("refattribute");
				attrDecl.appendChild(refAtt);
				Element newObjRef = root.createElement("objectref");
				newObjRef.setAttribute("idref", obj.getAttribute("id"));
				refAtt.appendChild(newObjRef);
					
				newAttr = root.createElement("attribute");
				name = createCleanString(objCible.getAttribute("name"), "TR_", "ref");
				newAttr.setAttribute("name", name);
				newAttr.setAttribute("id", createCleanString(name, "", "_" + random.nextLong()));
				typeProOrig.insertBefore(newAttr, meth2);
				names.addElement(role, newAttr);
				names.delElement(role);
					
				attrDecl = root.createElement("attributedeclaration");
				newAttr.appendChild(attrDecl);
				// The back reference in the other object carries that role's own cardinality.
				attrDecl.appendChild(takeCardElementToRole(role));
				refAtt = root.createElement("refattribute");
				attrDecl.appendChild(refAtt);
				newObjRef = root.createElement("objectref");
				newObjRef.setAttribute("idref", objCible.getAttribute("id"));
				refAtt.appendChild(newObjRef);
			}
		}
		// The relationship and its name-table entries are dropped only after every reference has
		// been built.
		gGParent.removeChild(gParent);
		names.delElement(gParent);
		names.delElement(roleCible);
		
		String icText = "For each instance of " + objCible.getAttribute("name") +
									", the ref attributes are valued or not simultaneously.";
		Element ic = createTextElement(
																	root, root.getDocumentElement(), 
																	"integrityconstraint", icText);
		
		ic.setAttribute("name", "Instance of " + objCible.getAttribute("name"));
		ic.setAttribute("referto", objCible.getAttribute("id"));
		
		System.out.println("Applying rule G13b");
		return true;

	}

}
