/*
 * Replaces an association relationship with a new object type when its roles allow it. A plain
 * binary association is instead replaced with a pair of opposite reference attributes.
 * applyTransformRule returns false for anything but an association. It also returns false when a
 * role with maximum cardinality 1 appears and the relationship is outside any inheritance
 * hierarchy, or when some role is not a set and no inheritance is found. A two-role relationship
 * with no attributes or methods goes to doBinary. Both paths remove the relationship element and
 * register the new attributes in the NameTable.
 */
package mads.translatormodule.translator.rules.generalrules;

import mads.translatormodule.translator.rules.TransformRule;
import mads.translatormodule.translator.utils.nametable.NameTable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class TransformRuleG12b extends TransformRule {
	/**
	 * Returns false without touching the document when a check fails. On success the relationship
	 * element two levels above n is removed and true is returned. The parent chain is read by
	 * casting, so n must sit at least three elements deep.
	 */
	public boolean applyTransformRule(Document root, Element n, Node grandParent, NameTable names) {
		if (!n.getTagName().equals("association"))
			return false;
		// onlySet stays true only if every role's first cardinality has type "set"; together with
		// isa it decides below whether the rule may run.
		boolean onlySet = true;
		boolean inheritance = false;
		boolean isa = false;
		Element parent = (Element) n.getParentNode();
		Element gParent = (Element) parent.getParentNode();
		Element gGParent = (Element) gParent.getParentNode();

		// Some checks
		NodeList roleList = n.getElementsByTagName("role");
		NodeList list;
		for (int i = 0; i < roleList.getLength(); i++) {
			Element role = (Element) roleList.item(i);
			NodeList cardList = role
					.getElementsByTagName("cardinality");
			Element card = (Element) cardList.item(0);
			if (!card.getAttribute("type").equals("set"))
				onlySet = false;
			// A role with maximum "1" is accepted only if the relationship has its own
			// rsupertypes, or if some rsupertypes under the enclosing element holds a
			// relationshipref whose idref equals the relationship id. Example: roles with max "1"
			// and "n" and no rsupertypes anywhere make the first role fail, and the method returns
			// false.
			if (takeMaxCard(card).equals("1")) {
				inheritance = false;
				list = gParent.getElementsByTagName("rsupertypes");
				if (list.getLength() == 0) {
					String idRel = gParent.getAttribute("id");
					list = gGParent.getElementsByTagName("rsupertypes");
					for (int si = 0; si < list.getLength() && !inheritance; si++) {
						Element rSuper = (Element) list.item(si);
						NodeList rRefList = rSuper.getElementsByTagName("relationshipref");
						for (int sj = 0; sj < rRefList.getLength()
								&& !inheritance; sj++) {
							Element rRef = (Element) rRefList.item(sj);
							if (idRel.equals(rRef.getAttribute("idref"))) {
								inheritance = true;
							}
						}
					}
				} else
					inheritance = true;
				if (!inheritance)
					return false;
			}
		}

		// check if an inheritance is present
		Element schema = root.getDocumentElement();
		// Repeats the inheritance test, but over rsupertypes anywhere under the document element,
		// so isa is set even when no role has maximum 1.
		list = gParent.getElementsByTagName("rsupertypes");
		if (list.getLength() != 0)
			isa = true;
		else {
			String idRel = gParent.getAttribute("id");
			NodeList rSuper = schema.getElementsByTagName("rsupertypes");
			for (int i = 0; i < rSuper.getLength() && !isa; i++) {
				NodeList rRefList = ((Element) rSuper.item(i)).getElementsByTagName("relationshipref");
				for (int j = 0; j < rRefList.getLength() && !isa; j++) {
					if (idRel.equals(((Element) rRefList.item(j)).getAttribute("idref")))
						isa = true;
				}
			}
		}

		// Example: a role of type "list" with no inheritance leaves both flags false and the rule
		// refuses; roles that are all "set" pass without inheritance.
		if (!onlySet && !isa)
			return false;

		// Only two roles with no attribute or method descendants take the two-reference path; any
		// other shape gets its own object type.
		if (roleList.getLength() == 2
				&& gParent.getElementsByTagName("attribute").getLength() == 0
				&& gParent.getElementsByTagName("method").getLength() == 0) {
			return doBinary(root, n, gParent, names, roleList);
		}

		// apply rule G12b
		Element objFirst = (Element) schema.getElementsByTagName("objecttype")
				.item(0);
		// The new object type reuses the relationship's id, so idrefs that named the relationship
		// now match it.
		Element objForRel = root.createElement("objecttype");
		objForRel.setAttribute("name", createCleanString(gParent
				.getAttribute("name"), "TR_", ""));
		objForRel.setAttribute("id", gParent.getAttribute("id"));

		// With no objecttype in the schema, objFirst is null and DOM insertBefore appends at the
		// end.
		schema.insertBefore(objForRel, objFirst);

		// comment
		list = gParent.getElementsByTagName("comment");
		// appendChild moves the first comment out of the relationship rather than copying it.
		if (list.getLength() != 0)
			objForRel.appendChild(list.item(0));

		// rsupertypes -> osupertypes
		list = gParent.getElementsByTagName("rsupertypes");
		if (list.getLength() != 0)
			objForRel.appendChild(changeRSuperToOSuper(root, (Element) list
					.item(0)));

		// add attr & meth
		Element typProRel = (Element) gParent.getElementsByTagName(
				"typeproperties").item(0);
		// The relationship's typeproperties is moved into the new object type, or an empty one is
		// made, so the role attributes always have a container.
		if (typProRel == null) {
			typProRel = root.createElement("typeproperties");
		}
		Element meth = null;
		objForRel.appendChild(typProRel);
		// New attributes go before the first method; with no method meth is null and insertBefore
		// appends.
		meth = (Element) typProRel.getElementsByTagName("method").item(0);

		// Each role yields two references: one in the new object type pointing at the role's
		// object with cardinality 1..1, and one in that object pointing back with the role's own
		// cardinality.
		for (int i = 0; i < roleList.getLength(); i++) {
			Element role = (Element) roleList.item(i);
			Element obj = getObjectByRef(root, ((Element) role
					.getElementsByTagName("objectref").item(0))
					.getAttribute("idref"));
			// A role whose idref matches no object aborts with an unchecked exception, after the
			// new object type has already been inserted.
			if (obj == null)
				throw new RuntimeException("Object refered by role not found");
			Element attr = root.createElement("attribute");
			attr.setAttribute("name", createCleanString(obj
					.getAttribute("name"), "TR_", "ref"));
			// The uncleaned id string is kept because the integrity constraint's referto lists it.
			String id = attr.getAttribute("name") + "_" + random.nextLong();
			attr.setAttribute("id", createCleanString(id, "", ""));
			typProRel.insertBefore(attr, meth);
			names.addElement(role, attr);

			Element attrDecl = root.createElement("attributedeclaration");
			attr.appendChild(attrDecl);
			Element card = createCardinality(root, "1", "1", "");
			attrDecl.appendChild(card);
			Element refAttr = root.createElement("refattribute");
			attrDecl.appendChild(refAttr);
			Element objRef = root.createElement("objectref");
			objRef.setAttribute("idref", obj.getAttribute("id"));
			refAttr.appendChild(objRef);

			Element typPro = (Element) obj.getElementsByTagName("typeproperties")
					.item(0);
			Element meth2 = (Element) typPro.getElementsByTagName("method").item(0);
			attr = root.createElement("attribute");
			attr.setAttribute("name", createCleanString(objForRel.getAttribute(
					"name"), "TR_", "ref"));
			attr.setAttribute("id", createCleanString(attr.getAttribute("name"),
					"", "_" + random.nextLong()));
			typPro.insertBefore(attr, meth2);
			names.addElement(role, attr);

			attrDecl = root.createElement("attributedeclaration");
			attr.appendChild(attrDecl);
			attrDecl.appendChild(takeCardElementToRole(role));
			refAttr = root.createElement("refattribute");
			attrDecl.appendChild(refAttr);
			objRef = root.createElement("objectref");
			objRef.setAttribute("idref", objForRel.getAttribute("id"));
			refAttr.appendChild(objRef);

			// The constraint names the forward attribute and the back reference; referto holds
			// both ids separated by a space.
			String icText = "TR_" + obj.getAttribute("name") + "ref is the opposite of " + attr.getAttribute("name");
			Element ic = createTextElement(root, schema, "integrityconstraint", icText);
			ic.setAttribute("name", "Opposite attributes");
			ic.setAttribute("referto", id + " " + attr.getAttribute("id"));

			names.delElement(role);
		}

		// remove grandParent
		schema.removeChild(gParent);

		System.out.print("Applying rule G12b: ");
		System.out.println("transformation of an association relationship (general rule)");
		
		return true;
	}

	/**
	 * Gives each participating object one reference attribute pointing at the other object,
	 * carrying a deep copy of its own role's cardinality. Example: for roles A 0..n and B 1..1,
	 * A's object gets a reference to B's object with cardinality 0..n.
	 */
	private boolean doBinary(Document root, Element n, Node grandParent,
			NameTable names, NodeList roleList) {
		Element role1 = (Element) roleList.item(0);
		Element card1 = (Element) role1.getElementsByTagName("cardinality").item(0);
		Element role2 = (Element) roleList.item(1);
		Element card2 = (Element) role2.getElementsByTagName("cardinality").item(0);

		Element obj1 = getObjectByRef(root, 
				((Element) role1.getElementsByTagName("objectref").item(0))
				.getAttribute("idref"));
		Element obj2 = getObjectByRef(root,
				((Element) role2.getElementsByTagName("objectref").item(0))
				.getAttribute("idref"));
		
		// add attribute referring to obj2 into obj1
		Node typPro = obj1.getElementsByTagName("typeproperties").item(0);
		// meth is the first method anywhere under the object; the attribute goes before it, or is
		// appended when there is none.
		Node meth = obj1.getElementsByTagName("method").item(0);
		Element attr = root.createElement("attribute");
		typPro.insertBefore(attr, meth);
		
		String name = createCleanString(obj2.getAttribute("name"), "TR_", "ref");
		attr.setAttribute("name", name);
		attr.setAttribute("id", createCleanString(name, "", "_" + random.nextLong()));
		names.addElement(role1, attr);
		names.delElement(role1);
		
		// add cardAttr & refAttr
		Element attrDecl = root.createElement("attributedeclaration");
		attr.appendChild(attrDecl);
		// cloneNode(true) copies the cardinality instead of moving it out of the relationship.
		attrDecl.appendChild(card1.cloneNode(true));
		
		Element refAtt = root.createElement("refattribute");
		attrDecl.appendChild(refAtt);
		Element newObjRef = root.createElement("objectref");
		newObjRef.setAttribute("idref", obj2.getAttribute("id"));
		refAtt.appendChild(newObjRef);
		
		// add attribute referring to obj1 into obj2
		typPro = obj2.getElementsByTagName("typeproperties").item(0);
		meth = obj2.getElementsByTagName("method").item(0);
		attr = root.createElement("attribute");
		typPro.insertBefore(attr, meth);
		
		name = createCleanString(obj1.getAttribute("name"), "TR_", "ref");
		attr.setAttribute("name", name);
		attr.setAttribute("id", createCleanString(name, "", "_" + random.nextLong()));
		names.addElement(role2, attr);
		names.delElement(role2);
		
		// add cardAttr & refAttr
		attrDecl = root.createElement("attributedeclaration");
		attr.appendChild(attrDecl);
		attrDecl.appendChild(card2.cloneNode(true));
		
		refAtt = root.createElement("refattribute");
		attrDecl.appendChild(refAtt);
		newObjRef = root.createElement("objectref");
		newObjRef.setAttribute("idref", obj1.getAttribute("id"));
		refAtt.appendChild(newObjRef);
		
		// map the relationship to a flag element
		Element tmp = root.createElement("Flag");
		tmp.setAttribute("id", "N:N");
		names.addElement((Element)grandParent, tmp);
		
		// remove the relationship
		root.getDocumentElement().removeChild(
				n.getParentNode().getParentNode());
		names.delElement((Element)grandParent);
		
		System.out.print("Applying rule G12b: ");
		System.out.println("Transformation of a binary association " +
				"relationship with no attributes");
		
		return true;
	}
}
