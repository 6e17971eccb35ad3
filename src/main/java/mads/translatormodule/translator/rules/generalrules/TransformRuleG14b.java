/*
 * Turns an association relationship with at least one list-typed role into a new object type that
 * stands in for it. The new type takes the relationship's id, comment, supertypes and
 * typeproperties. Each role becomes a pair of opposite references between the new type and the
 * role's object, tied together by an integrity constraint. For each list role, an extra integer
 * sequence attribute is added to the new type. The relationship element is then removed from the
 * schema.
 */
package mads.translatormodule.translator.rules.generalrules;

import mads.translatormodule.translator.rules.TransformRule;
import mads.translatormodule.translator.utils.nametable.NameTable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class TransformRuleG14b extends TransformRule {
	public boolean applyTransformRule(Document root, Element n, Node grandParent, NameTable names) {
		if (!n.getTagName().equals("association"))
			return false;

		System.out.println("Trying G14b");
		
		boolean listExist = false;
		NodeList list;
			
		// at least one role must be a list
		NodeList roleList = n.getElementsByTagName("role");
		// One role of type "list" is enough; with none the rule returns false.
		for (int i = 0; i < roleList.getLength(); i++) {
			Element role = (Element) roleList.item(i);
			NodeList cardList = role.getElementsByTagName("cardinality");
			Element card = (Element) cardList.item(0);
			if (card.getAttribute("type").equals("list"))
				listExist = true;
		}
		if (!listExist)
			return false;
			
		// apply rule G14b
		Element parent = (Element) n.getParentNode();
		Element gParent = (Element) parent.getParentNode();
		Element schema = root.getDocumentElement();
		Element objFirst = (Element) schema.getElementsByTagName("objecttype")
		.item(0);
		Element objForRel = root.createElement("objecttype");
		objForRel.setAttribute("name", createCleanString(gParent
				.getAttribute("name"), "TR_", ""));
		objForRel.setAttribute("id", gParent.getAttribute("id"));
	
		// With no objecttype in the schema, objFirst is null and insertBefore appends the new type
		// at the end.
		schema.insertBefore(objForRel, objFirst);
	
		// comment
		list = gParent.getElementsByTagName("comment");
		if (list.getLength() != 0)
			objForRel.appendChild(list.item(0));
	
		// rsupertypes -> osupertypes
		list = gParent.getElementsByTagName("rsupertypes");
		if (list.getLength() != 0)
			objForRel.appendChild(changeRSuperToOSuper(root, (Element) list
					.item(0)));
	
		// add attributes & methods
		Element typProRel = (Element) gParent.getElementsByTagName(
				"typeproperties").item(0);
		// As in G12b, a relationship without typeproperties gets an empty one.
		if (typProRel == null)
			typProRel = root.createElement("typeproperties");
		// The typeproperties element is moved, so the relationship's attributes and methods now
		// belong to the new type; meth marks where new attributes go.
		objForRel.appendChild(typProRel);
		Element meth = (Element) typProRel.getElementsByTagName("method").item(
				0);
	
		for (int i = 0; i < roleList.getLength(); i++) {
			Element role = (Element) roleList.item(i);
			Element obj = getObjectByRef(root, ((Element) role
					.getElementsByTagName("objectref").item(0))
					.getAttribute("idref"));
			// A role whose idref matches no object aborts with an unchecked exception, after the
			// new type is already in the schema.
			if (obj == null)
				throw new RuntimeException("Object refered by role not found");
			Element attr = root.createElement("attribute");
			attr.setAttribute("name", createCleanString(obj
					.getAttribute("name"), "TR_", "ref"));
			// The uncleaned id string is kept so the integrity constraint can list it next to the
			// back reference's id.
			String id = attr.getAttribute("name") + "_" + random.nextLong();
			attr.setAttribute("id", createCleanString(id, "", ""));
			names.addElement(role, attr);
	
			// add cardRef and objref
			Element attrDecl = root.createElement("attributedeclaration");
			attr.appendChild(attrDecl);
			Element card = createCardinality(root, "1", "1", "");
			attrDecl.appendChild(card);
			Element refAttr = root.createElement("refattribute");
			attrDecl.appendChild(refAttr);
			Element objRef = root.createElement("objectref");
			objRef.setAttribute("idref", obj.getAttribute("id"));
			refAttr.appendChild(objRef);
	
			// add attr to typeProperties of relationship
			typProRel.insertBefore(attr, meth);
	
			Element typPro = (Element) obj.getElementsByTagName(
					"typeproperties").item(0);
			Element meth2 = (Element) typPro.getElementsByTagName("method").item(
					0);
			attr = root.createElement("attribute");
			attr.setAttribute("name", createCleanString(objForRel.getAttribute(
					"name"), "TR_", "ref"));
			attr.setAttribute("id", createCleanString(attr.getAttribute("name"),
					"", "_" + random.nextLong()));
			names.addElement(role, attr);
			typPro.insertBefore(attr, meth2);
	
			// add cardRef and objref
			attrDecl = root.createElement("attributedeclaration");
			attr.appendChild(attrDecl);
	
			// The role's cardinality is read before it is appended, so its type can decide whether
			// a sequence attribute is needed. Example: a list role on object Order adds a 1..1
			// integer attribute, named from "Order" with the "sequence" suffix, to the new type.
			card = takeCardElementToRole(role);
			String type = card.getAttribute("type");
			if (type.equals("list")) {
				// add new attribute corresponding to the position in the list
				Element seqAttr = createAttribute(root, createCleanString(obj
						.getAttribute("name"), "TR_", "sequence"),
						createCleanString(obj.getAttribute("name"), "TR_",
								"sequence_" + random.nextLong()), "1", "1", "",
						"predefineddomain", "basicdomain", "integer", "");
				typProRel.insertBefore(seqAttr, meth);
			}
			attrDecl.appendChild(card);
			refAttr = root.createElement("refattribute");
			attrDecl.appendChild(refAttr);
			objRef = root.createElement("objectref");
			objRef.setAttribute("idref", objForRel.getAttribute("id"));
			refAttr.appendChild(objRef);
	
			String icText = "TR_" + obj.getAttribute("name") + "ref is the " +
				"opposite of " + attr.getAttribute("name");
			Element ic = createTextElement(root, schema, "integrityconstraint", 
			                               icText);
			ic.setAttribute("name", "Opposite attributes");
			// referto holds the forward and back attribute ids, separated by a space.
			ic.setAttribute("referto", id + " " + attr.getAttribute("id"));
	
			// The role's entry is deleted only after both attributes have been registered under
			// it.
			names.delElement(role);
		}
	
		// delete relationship itself
		schema.removeChild(gParent);

		System.out.print("Applying rule G14b: ");
		System.out.println("transformation of an association "
				+ "relationship (general rule)");
		
		return true;
	}
}
