/*
 * Rewrites an attribute or a domain component whose cardinality is a list with max above 1. The
 * result is a single-valued reference to a new user-defined structured domain that models the list
 * as a bag of value/sequence pairs. applyTransformRule runs the shared guards, hands component
 * attributes to doDomain, and otherwise handles attributes of object and relationship types
 * itself. Both paths build the same shape: an outer bag component with the original min and max,
 * holding a value component with the moved original domain and an integer sequence component, both
 * 1..1. The source then becomes 1..1 with a domainref, and an integrityconstraint tied to the new
 * ids states the sequence numbering.
 */
package mads.translatormodule.translator.rules.generalrules;

import mads.translatormodule.translator.rules.TransformRule;
import mads.translatormodule.translator.utils.nametable.NameTable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class TransformRuleG03b extends TransformRule {
	/**
	 * Returns true only after the schema has been rewritten; every false return happens before any
	 * node is created or moved.
	 */
	public boolean applyTransformRule(Document root, Element elem, Node grandParent,
			NameTable names) {
		// <cardinality type="list"><min 1><max nMax!>
		if (!elem.getTagName().equals("cardinality")) return false;
		if (!elem.getAttribute("type").equals("list")) return false;
		String maxVal= takeMaxCard(elem);
		try {
			// Max 1 or less stops the rule; a non-numeric max such as n throws, is ignored, and
			// counts as unbounded.
			int maxInt = Integer.parseInt(maxVal);
			if (maxInt<=1) return false;
		} catch (NumberFormatException ex) {
			// it is an "n"
		}

		//Il s'applique sur le domaine des composantes
		Element parent = (Element) elem.getParentNode();
		// A list on a componentattribute belongs to a user-defined domain, so naming and
		// registration are anchored on that component rather than on an attribute, and doDomain
		// decides the result.
		if (parent.getTagName().equals("componentattribute")) return doDomain(root,elem,parent,(Element)parent.getParentNode(),names);
		if (!parent.getTagName().equals("attributedeclaration")) return false;
		Element gParent = (Element) parent.getParentNode();
		if (!gParent.getTagName().equals("attribute")) return false;

		// Any complexattribute below the declaration, at any depth, keeps this rule from firing.
		if (parent.getElementsByTagName("complexattribute").getLength()!=0) return false;

		/* Creating a UserDefDom from the attribute */
		String name = gParent.getAttribute("name");
		Element ancestor = gParent;
		boolean done = false;
		// Collects enclosing attribute names up to the owning objecttype or relationshiptype, e.g.
		// Person, address, lines gives Person_address_lines before createCleanString is applied
		// with TR_D.
		while (done==false){ //en supposant qu'on ne tombera pas de la racine de l'arbre
			ancestor=(Element) ancestor.getParentNode();
			if (ancestor.getTagName().equals("attribute")) {
				name =  ancestor.getAttribute("name")+"_"+name;
			}
			if (ancestor.getTagName().equals("objecttype") || ancestor.getTagName().equals("relationshiptype")) {
				name = ancestor.getAttribute("name")+"_"+name;
				done=true;
			}
		}
		//Nom de mon userDefDom
		name = createCleanString(name, "TR_D", "");
		Element uDefDom = root.createElement("userdefdomain");
		uDefDom.setAttribute("name", name);
		// The id appends an underscore and a random long to the name, and the domainref and
		// integrity constraint at the end reuse this exact value.
		uDefDom.setAttribute("id", createCleanString(name, "", "_" 
				+random.nextLong()));
		names.addElement(gParent, uDefDom);

		Element strucDom = root.createElement("structureddomain");
		uDefDom.appendChild(strucDom);

		//Nom de chaque composante
		String id = uDefDom.getAttribute("name")+"_"+gParent.getAttribute("name");
		//Composante1
		Element compAttr = root.createElement("componentattribute");
		compAttr.setAttribute("name", createCleanString(gParent.getAttribute("name"), "TR_",""));
		compAttr.setAttribute("id", createCleanString(id, "", "_"
				+random.nextLong()));
		strucDom.appendChild(compAttr);
		names.addElement(gParent, compAttr);

		//ajout de la cardinalité
		Element card = root.createElement("cardinality");
		// The outer component keeps the source min and max but as a bag, since ordering is carried
		// by the sequence component.
		card.setAttribute("type", "bag");
		compAttr.appendChild(card);

		Element min = root.createElement("min");
		min.setAttribute("value", takeMinCard(elem));
		card.appendChild(min);

		Element max = root.createElement("max");
		max.setAttribute("value", takeMaxCard(elem));
		card.appendChild(max);

		//composante2
		Element compAttr2 = root.createElement("componentattribute");
		compAttr2.setAttribute("name", createCleanString(gParent.getAttribute("name"), "",""));
		compAttr2.setAttribute("id", createCleanString(id, "", "_"
				+random.nextLong()));
		// The value component is nested inside the outer component, not beside it in the
		// structured domain, and after its 1..1 cardinality it receives the original domain, taken
		// as the declaration's last child.
		compAttr.appendChild(compAttr2);
		names.addElement(gParent, compAttr2);

		//ajout de la cardinalité
		card = root.createElement("cardinality");
		compAttr2.appendChild(card);

		min = root.createElement("min");
		min.setAttribute("value", "1");
		card.appendChild(min);

		max = root.createElement("max");
		max.setAttribute("value", "1");
		card.appendChild(max);

		// move domain
		compAttr2.appendChild(parent.getLastChild());

		//composante3
		Element compAttr3 = root.createElement("componentattribute");
		// Third component, the sequence number; its 1..1 integer domain is built here because
		// there is no source domain to move.
		compAttr3.setAttribute("name", createCleanString("sequence", "TR_",""));
		compAttr3.setAttribute("id", createCleanString(id+"."+compAttr3.getAttribute("name"), "", "_"
				+random.nextLong()));
		compAttr.appendChild(compAttr3);
		names.addElement(gParent, compAttr3);

		//ajout de la cardinalité
		card = root.createElement("cardinality");
		compAttr3.appendChild(card);

		min = root.createElement("min");
		min.setAttribute("value", "1");
		card.appendChild(min);

		max = root.createElement("max");
		max.setAttribute("value", "1");
		card.appendChild(max);

		//ajout du domaine predefini
		Element pDefDom = root.createElement("predefineddomain");
		compAttr3.appendChild(pDefDom);

		Element bDom = root.createElement("basicdomain");
		bDom.setAttribute("type", "integer");//ajout du domaine de base
		pDefDom.appendChild(bDom);

		Element schema = root.getDocumentElement();
		// insert the new domain before the first object type
		NodeList objList = schema.getElementsByTagName("objecttype");
		Element obj = (Element) objList.item(0); //get first object
		// With no objecttype in the schema, item(0) is null and insertBefore appends the domain at
		// the end.
		schema.insertBefore(uDefDom,obj);

		// replace the cardinality by <cardinality><min 1><max 1> and refer to the new domain
		card = root.createElement("cardinality");
		// The new cardinality takes the old one's position; elem was already read for min and max,
		// so swapping it out now loses nothing.
		parent.replaceChild(card,elem);
		min = root.createElement("min");
		min.setAttribute("value", "1");
		card.appendChild(min);
		max = root.createElement("max");
		max.setAttribute("value", "1");
		card.appendChild(max);

		Element domRef = root.createElement("domainref");
		domRef.setAttribute("idref", uDefDom.getAttribute("id"));
		// Appended only after getLastChild moved the original domain out; in reverse order the
		// domainref would be moved instead.
		parent.appendChild(domRef);

		String icText = "Domain " + uDefDom.getAttribute("name")+": For each value of "
		+compAttr.getAttribute("name")	+", tha attribute "+
		compAttr3.getAttribute("name")+" takes the value 1,2,3,...";

		Element ic = createTextElement(root, schema, "integrityconstraint",icText);
		ic.setAttribute("name", "Domain " + uDefDom.getAttribute("name"));
		// referto lists three space-separated ids: the new domain, its outer component, and the
		// sequence component.
		ic.setAttribute("referto", uDefDom.getAttribute("id")+" "+
				compAttr.getAttribute("id")+" "+ compAttr3.getAttribute("id"));

		System.out.println("Applying rule G3b for an object or relation");
		return true;
	}
	/**Ce modele s'applique sur les domaines d'attributs. Il est separé du cas pour les attributs
 d'objets car la maniere de creer le nouveau domaine change.
	 *
	 */
	private boolean doDomain(Document root, Element elem, Element parent, Element gParent, NameTable names) {
		// not used
		Element gGParent = (Element) gParent.getParentNode();
		// doDomain handles a list on a component of a user-defined domain. It follows the same
		// steps as the attribute path, but climbs component attributes up to the enclosing
		// userdefdomain and registers new elements against the component. If the component already
		// holds nested componentattribute elements, it returns false without changes.
		if (parent.getElementsByTagName("componentattribute").getLength()!=0) return false;
		/* Creating a UserDefDom from the attribute */
		String name = parent.getAttribute("name");
		Element ancestor = parent;
		boolean done = false;
		// e.g. component lines inside component address inside domain Contact yields
		// Contact_address_lines.
		while (done==false){ //en supposant qu'on ne tombera pas de la racine de l'arbre
			ancestor=(Element) ancestor.getParentNode();
			if (ancestor.getTagName().equals("componentattribute")) {
				name =  ancestor.getAttribute("name")+"_"+name;
			}
			if (ancestor.getTagName().equals("userdefdomain")) {
				name = ancestor.getAttribute("name")+"_"+name;
				done=true;
			}
		}
		//Nom de mon userDefDom
		name = createCleanString(name, "TR_D", "");
		Element uDefDom = root.createElement("userdefdomain");
		uDefDom.setAttribute("name", name);
		uDefDom.setAttribute("id", createCleanString(name, "", "_"
				+random.nextLong()));
		names.addElement(parent, uDefDom);

		Element strucDom = root.createElement("structureddomain");
		uDefDom.appendChild(strucDom);

		//Nom de chaque composante
		String id = uDefDom.getAttribute("name")+"_"+parent.getAttribute("name");
		//Composante1
		Element compAttr = root.createElement("componentattribute");
		compAttr.setAttribute("name", createCleanString(parent.getAttribute("name"),"TR_", ""));
		compAttr.setAttribute("id", createCleanString(id, "", "_"
				+random.nextLong()));
		strucDom.appendChild(compAttr);
		names.addElement(parent, compAttr);

		//ajout de la cardinalité
		Element card = root.createElement("cardinality");
		card.setAttribute("type", "bag");
		compAttr.appendChild(card);

		Element min = root.createElement("min");
		min.setAttribute("value", takeMinCard(elem));
		card.appendChild(min);

		Element max = root.createElement("max");
		max.setAttribute("value", takeMaxCard(elem));
		card.appendChild(max);

		//composante2
		Element compAttr2 = root.createElement("componentattribute");
		compAttr2.setAttribute("name", createCleanString(parent.getAttribute("name"), "",""));
		// This id joins domain and component names with a dot, while the sequence id below joins
		// with an underscore.
		compAttr2.setAttribute("id", createCleanString(uDefDom.getAttribute("name")+"."+parent.getAttribute("name"), "", "_"
				+random.nextLong()));
		compAttr.appendChild(compAttr2);
		names.addElement(parent, compAttr2);

		//ajout de la cardinalité
		card = root.createElement("cardinality");
		compAttr2.appendChild(card);

		min = root.createElement("min");
		min.setAttribute("value", "1");
		card.appendChild(min);

		max = root.createElement("max");
		max.setAttribute("value", "1");
		card.appendChild(max);

		// move domain
		compAttr2.appendChild(parent.getLastChild());

		//composante3
		Element compAttr3 = root.createElement("componentattribute");
		compAttr3.setAttribute("name", createCleanString("sequence", "TR_",""));
		compAttr3.setAttribute("id", createCleanString(id+"_"+compAttr3.getAttribute("name"), "", "_"
				+random.nextLong()));
		compAttr.appendChild(compAttr3);
		names.addElement(parent, compAttr3);

		//ajout de la cardinalité
		card = root.createElement("cardinality");
		compAttr3.appendChild(card);

		min = root.createElement("min");
		min.setAttribute("value", "1");
		card.appendChild(min);

		max = root.createElement("max");
		max.setAttribute("value", "1");
		card.appendChild(max);

		//ajout du domaine predefini
		Element pDefDom = root.createElement("predefineddomain");
		compAttr3.appendChild(pDefDom);

		Element bDom = root.createElement("basicdomain");
		bDom.setAttribute("type", "integer");//ajout du domaine de base
		pDefDom.appendChild(bDom);

		Element schema = root.getDocumentElement();
		// insert the new domain before the first object type
		NodeList objList = schema.getElementsByTagName("objecttype");
		Element obj = (Element) objList.item(0); //get first object
		schema.insertBefore(uDefDom,obj);

		// replace the cardinality by <cardinality><min 1><max 1> and refer to the new domain
		card = root.createElement("cardinality");
		// Same order as the attribute path: the original domain has already moved, and min and max
		// were copied before elem is swapped out.
		parent.replaceChild(card,elem);
		min = root.createElement("min");
		min.setAttribute("value", "1");
		card.appendChild(min);
		max = root.createElement("max");
		max.setAttribute("value", "1");
		card.appendChild(max);

		Element domRef = root.createElement("domainref");
		domRef.setAttribute("idref", uDefDom.getAttribute("id"));
		parent.appendChild(domRef);

		String icText = "Domain " + uDefDom.getAttribute("name")+": For each value of "
		+compAttr.getAttribute("name")	+", tha attribute "+
		compAttr3.getAttribute("name")+" takes the value 1,2,3,...";

		Element ic = createTextElement(root, schema, "integrityconstraint",icText);
		ic.setAttribute("name", "Domain " + uDefDom.getAttribute("name"));
		ic.setAttribute("referto", uDefDom.getAttribute("id")+" "+
				compAttr.getAttribute("id")+" "+ compAttr3.getAttribute("id"));

		System.out.println("Applying rule G3b for a domain");
		return true;
	}
}
