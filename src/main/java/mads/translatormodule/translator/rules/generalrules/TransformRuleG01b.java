/*
 * Rewrites a set-valued attribute whose maximum exceeds one into a single-valued attribute over a
 * new structured domain. The new userdefdomain holds one componentattribute that keeps the
 * original minimum and maximum as a bag and takes over the attribute's domain element; the
 * original cardinality becomes 1..1 and a domainref to the new domain is appended. An integrity
 * constraint stating that the bag must hold no duplicates refers to both new ids. Attributes of
 * object and relationship types are handled here, while a component attribute inside a structured
 * domain is handed to doDomain, which applies the same steps but names the domain from the
 * enclosing domain.
 */
package mads.translatormodule.translator.rules.generalrules;

import mads.translatormodule.translator.rules.TransformRule;
import mads.translatormodule.translator.utils.nametable.NameTable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Replaces multi-valued attributes (i,N) having a set of values. They are
 * replaced by single values whose domain is a new user-defined structured
 * domain holding a bag-of-values component, plus an integrity constraint
 * forbidding duplicates.
 * 
 */

public final class TransformRuleG01b extends TransformRule {

	@Override
	public boolean applyTransformRule(Document xmlDoc, Element n, Node gp, NameTable elementsNames) {
		if (!n.getTagName().equals("cardinality")) {
			return false;
		}

		if (!n.getAttribute("type").equals("set")) {
			return false;
		}

		String maxCard = takeMaxCard(n);
		// A numeric maximum of 1 or less stops the rule; a non-numeric maximum such as "n" throws
		// NumberFormatException, which is ignored, so it counts as unbounded and the rule goes on.
		try {
			int maxInt = Integer.parseInt(maxCard);
			if (maxInt <= 1) {
				return false;
			}
		} catch (NumberFormatException e) {
		}

		Element parent = (Element) n.getParentNode();
		if (parent.getTagName().equals("componentattribute")) {
			return doDomain(xmlDoc, n, parent, (Element) parent.getParentNode(), elementsNames);
		}

		if (!parent.getTagName().equals("attributedeclaration")) {
			return false;
		}

		Element gParent = (Element) parent.getParentNode();
		if (!gParent.getTagName().equals("attribute")) {
			return false;
		}

		// if its a complex attribute, transform only sub-attributes
		NodeList list = parent.getElementsByTagName("complexattribute");
		if (list.getLength() != 0) {
			return false;
		}

		// Build the domain name from the enclosing attributes and their owner
		String name = gParent.getAttribute("name");
		Element ancestor = gParent;
		boolean done = false;
		// Climbs from the attribute, prefixing the name of each enclosing attribute and finally
		// the owning object or relationship type; for Person > address > phones the name becomes
		// Person_address_phones. One of those two ancestor types is required, since the climb does
		// not stop otherwise and the cast fails once it passes the root element.
		while (!done) {
			ancestor = (Element) ancestor.getParentNode();
			if (ancestor.getTagName().equals("attribute")) {
				name = ancestor.getAttribute("name") + "_" + name;
			}
			if (ancestor.getTagName().equals("objecttype")
					|| ancestor.getTagName().equals("relationshiptype")) {
				name = ancestor.getAttribute("name") + "_" + name;
				done = true;
			}
		}

		name = createCleanString(name, "TR_D", "");

		// creates the domain
		Element uDefDom = xmlDoc.createElement("userdefdomain");
		uDefDom.setAttribute("name", name);
		// The id is the cleaned name plus an underscore and a random long from the inherited
		// generator, so domains built from the same name are unlikely to share an id.
		uDefDom.setAttribute("id", createCleanString(name, "", "_" + random.nextLong()));

		Element strucDom = xmlDoc.createElement("structureddomain");
		uDefDom.appendChild(strucDom);

		elementsNames.addElement(gParent, uDefDom);

		String id = uDefDom.getAttribute("name") + "_" + gParent.getAttribute("name");

		Element compAttr = xmlDoc.createElement("componentattribute");
		compAttr.setAttribute("name", gParent.getAttribute("name"));
		compAttr.setAttribute("id", createCleanString(id, "", "_" + random.nextLong()));
		strucDom.appendChild(compAttr);
		elementsNames.addElement(gParent, compAttr);

		Element card = xmlDoc.createElement("cardinality");
		card.setAttribute("type", "bag");
		compAttr.appendChild(card);
		Element min = xmlDoc.createElement("min");
		min.setAttribute("value", takeMinCard(n));
		card.appendChild(min);
		Element max = xmlDoc.createElement("max");
		max.setAttribute("value", takeMaxCard(n));
		card.appendChild(max);

		// Moves whatever node is the declaration's last child into the component, so the domain
		// element must come last with no trailing whitespace text; this has to precede appending
		// the new domainref, or that reference would be moved instead.
		compAttr.appendChild(parent.getLastChild());

		Element schema = xmlDoc.getDocumentElement();
		NodeList objList = schema.getElementsByTagName("objecttype");
		Element obj = (Element) objList.item(0);
		// The first objecttype in the document must be a direct child of the root element for
		// insertBefore to succeed.
		schema.insertBefore(uDefDom, obj);

		// card of the attr
		card = xmlDoc.createElement("cardinality");
		// Swapped in place, so the new cardinality keeps the old one's position among the
		// declaration's children.
		parent.replaceChild(card, n);

		min = xmlDoc.createElement("min");
		min.setAttribute("value", "1");
		card.appendChild(min);
		max = xmlDoc.createElement("max");
		max.setAttribute("value", "1");
		card.appendChild(max);

		// domain ref
		Element domRef = xmlDoc.createElement("domainref");
		domRef.setAttribute("idref", uDefDom.getAttribute("id"));
		parent.appendChild(domRef);

		// Add new IC
		String icText = "Domain " + uDefDom.getAttribute("name")
				+ ": For each instance of " + uDefDom.getAttribute("name")
				+ ", the bag must be a set (no duplicate)";
		Element ic = createTextElement(xmlDoc, schema, "integrityconstraint", icText);
		ic.setAttribute("name",
				"Attribute " + gParent.getAttribute("name") + " in domain "
						+ uDefDom.getAttribute("name"));
		ic.setAttribute("referto", uDefDom.getAttribute("id") + " " + compAttr.getAttribute("id"));

		System.out.println("Applying rule G1b for an object or relation");
		return true;
	}// applyTransformRule()

	/**
	 * Builds the same structure for a cardinality inside a componentattribute. The name climbs
	 * through enclosing component attributes up to the userdefdomain: domain Addr with component
	 * lines gives Addr_lines before cleaning.
	 */
	private boolean doDomain(Document xmlDoc, Element n, Element parent, Element gParent,
			NameTable elementsNames) {

		Element gGParent = (Element) gParent.getParentNode();

		// If its a ,a,b,c.. with composite attribute domain, transform
		// only sub-domain
		NodeList list = parent.getElementsByTagName("componentattribute");
		if (list.getLength() != 0) {
			return false;
		}

		// Take the parent of the domain
		String name = parent.getAttribute("name");
		Element ancestor = parent;
		boolean done = false;
		while (!done) {
			ancestor = (Element) ancestor.getParentNode();
			if (ancestor.getTagName().equals("componentattribute")) {
				name = ancestor.getAttribute("name") + "_" + name;
			}
			// A userdefdomain ancestor is required; without one the climb passes the root element
			// and the cast fails.
			if (ancestor.getTagName().equals("userdefdomain")) {
				name = ancestor.getAttribute("name") + "_" + name;
				done = true;
			}
		}

		name = createCleanString(name, "TR_D", "");

		// creates domain and ref to domain
		Element uDefDom = xmlDoc.createElement("userdefdomain");
		uDefDom.setAttribute("name", name);
		uDefDom.setAttribute("id", createCleanString(name, "", "_" + random.nextLong()));

		elementsNames.addElement(parent, uDefDom);

		Element strucDom = xmlDoc.createElement("structureddomain");
		uDefDom.appendChild(strucDom);

		String id = uDefDom.getAttribute("name") + "_" + parent.getAttribute("name");

		// creates a component attr
		Element compAttr = xmlDoc.createElement("componentattribute");
		compAttr.setAttribute("name", parent.getAttribute("name"));
		compAttr.setAttribute("id", createCleanString(id, "", "_" + random.nextLong()));
		strucDom.appendChild(compAttr);

		elementsNames.addElement(parent, compAttr);

		Element card = xmlDoc.createElement("cardinality");
		card.setAttribute("type", "bag");
		compAttr.appendChild(card);

		Element min = xmlDoc.createElement("min");
		min.setAttribute("value", takeMinCard(n));
		card.appendChild(min);

		Element max = xmlDoc.createElement("max");
		max.setAttribute("value", takeMaxCard(n));
		card.appendChild(max);

		// As in applyTransformRule, the component's last child must be its domain, and it is moved
		// before the domainref is added to the component.
		compAttr.appendChild(parent.getLastChild());

		Element schema = xmlDoc.getDocumentElement();
		NodeList objList = schema.getElementsByTagName("objecttype");
		Element obj = (Element) objList.item(0);
		schema.insertBefore(uDefDom, obj);

		// card of the attr
		card = xmlDoc.createElement("cardinality");
		parent.replaceChild(card, n);
		min = xmlDoc.createElement("min");
		min.setAttribute("value", "1");
		card.appendChild(min);
		max = xmlDoc.createElement("max");
		max.setAttribute("value", "1");
		card.appendChild(max);

		// domainref
		Element domRef = xmlDoc.createElement("domainref");
		domRef.setAttribute("idref", uDefDom.getAttribute("id"));
		parent.appendChild(domRef);

		// Add new IC
		String icText = "Domain " + uDefDom.getAttribute("name")
				+ ": For each instance of " + uDefDom.getAttribute("name")
				+ ", the bag must be a set (no duplicate)";
		Element ic = createTextElement(xmlDoc, xmlDoc.getDocumentElement(),
				"integrityconstraint", icText);
		ic.setAttribute("name",
				"Attribute " + parent.getAttribute("name") + " in domain "
						+ uDefDom.getAttribute("name"));
		ic.setAttribute("referto", uDefDom.getAttribute("id") + " " + compAttr.getAttribute("id"));

		System.out.println("Applying rule G1b for a domain");

		return true;
	}// doDomain()

}// TransformRuleG01b
