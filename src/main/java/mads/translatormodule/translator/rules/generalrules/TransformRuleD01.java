package mads.translatormodule.translator.rules.generalrules;

import mads.translatormodule.translator.rules.TransformRule;
import mads.translatormodule.translator.utils.nametable.NameTable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Replaces the present definition of an enumerated domain by the definition of
 * the equivalent primitive domain, while adding a new integrity constraint
 * element.
 * 
 * The new element will define the valid values for the equivalent primitive
 * domain
 * 
 */

public final class TransformRuleD01 extends TransformRule {

	/**
	 * Apply Transformation rule D1
	 * 
	 * @param xmlDoc
	 *            the XML file (MADS schema)
	 * @param n
	 *            the node we are working on
	 * @param gp
	 *            the grandparent node of the node we are working on
	 * @param elementsNames
	 *            the name table
	 */
	@Override
	public boolean applyTransformRule(Document xmlDoc, Element n, Node gp, NameTable elementsNames) {

		// Only enumeration nodes qualify. Any other tag returns false and leaves the document
		// untouched.
		if (!n.getTagName().equals("enumeration")) {
			return false;
		}

		// The enumeration's parent is the domain definition. Its id is what every domainref names
		// in idref.
		Element parent = (Element) n.getParentNode();
		String id = parent.getAttribute("id");
		String type = n.getAttribute("type");
		// Builds "{ v1; v2; " and then trims the trailing "; ". With values red and blue this
		// gives "{ red; blue }". With no values it gives " }".
		String values = "{ ";

		// GET THE ENUMARTED VALUES
		NodeList valueList = n.getChildNodes();
		for (int i = 0; i < valueList.getLength(); i++) {
			// Assumes each child of the enumeration is an element whose first child is a Text node
			// holding one value.
			Text value = (Text) ((Element) valueList.item(i)).getChildNodes().item(0);
			values += value.getData() + "; ";
		}

		values = values.substring(0, values.length() - 2) + " }";

		// REMPLACE ALL ENUM DOMAINREF WITH PRIMITIVE DOMAIN ID
		Element schema = xmlDoc.getDocumentElement();
		// This list is live, so a domainref replaced below drops out of it at once.
		NodeList domRefList = schema.getElementsByTagName("domainref");
		for (int i = 0; i < domRefList.getLength(); i++) {
			Element domRef = (Element) domRefList.item(i);
			if (domRef.getAttribute("idref").equals(id)) {
				Element domRefParent = (Element) domRef.getParentNode();
				String name = domRefParent.getTagName();
				// The constraint refers to the attribute or method that uses the domain. For
				// attributedeclaration and type, that is the grandparent of the domainref.
				if (name.equals("componentattribute")) {
					String text = "The values of attribute "
							+ domRefParent.getAttribute("name")
							+ " are restricted to the following values: " + values;
					Element ic = createTextElement(xmlDoc, schema, "integrityconstraint",
							text);
					ic.setAttribute("name",
							"Enumeration of valid values for attribute: "
									+ domRefParent.getAttribute("name"));
					ic.setAttribute("referto", domRefParent.getAttribute("id"));
				} else if (name.equals("attributedeclaration")) {
					Element domRefGParent = (Element) domRefParent.getParentNode();
					String text = "The values of attribute "
							+ domRefGParent.getAttribute("name")
							+ " are restricted to the following values: " + values;
					Element ic = createTextElement(xmlDoc, schema, "integrityconstraint",
							text);
					ic.setAttribute("name",
							"Enumeration of valid values for attribute: "
									+ domRefGParent.getAttribute("name"));
					ic.setAttribute("referto", domRefGParent.getAttribute("id"));
				} else if (name.equals("type")) {
					Element domRefGParent = (Element) domRefParent.getParentNode();
					String text = "The values of return type of method "
							+ domRefGParent.getAttribute("name")
							+ " are restricted to the following values: " + values;
					Element ic = createTextElement(xmlDoc, schema, "integrityconstraint",
							text);
					ic.setAttribute("name",
							"Enumeration of valid values for method return type: "
									+ domRefGParent.getAttribute("name"));
					ic.setAttribute("referto", domRefGParent.getAttribute("id"));
				}

				// REPLACE ENUM BY PRIMITIVE DOMAIN REF
				Element predefDomain = xmlDoc.createElement("predefineddomain");
				Element basicDom = xmlDoc.createElement("basicdomain");
				basicDom.setAttribute("type", type);
				predefDomain.appendChild(basicDom);
				// This runs for every matching domainref. A parent tag not handled above gets the
				// primitive domain but no constraint.
				domRefParent.replaceChild(predefDomain, domRef);
				// The replaced node left the live list, so the next domainref now sits at index i.
				// Step back so it is not skipped.
				i--;
			}
		}

		// DEL ENUM ELEMENT
		elementsNames.delElement(parent);
		// The domain must be a direct child of the document element, or removeChild throws a
		// DOMException.
		schema.removeChild(parent);

		System.out.println("Applying rule D1");

		return true;
	}// applyTransformRule()

}// TransformRuleD01
