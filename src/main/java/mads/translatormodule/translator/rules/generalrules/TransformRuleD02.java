package mads.translatormodule.translator.rules.generalrules;

import mads.translatormodule.translator.rules.TransformRule;
import mads.translatormodule.translator.utils.nametable.NameTable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Replaces a domain with a interval-defined domain with a domain of the
 * equivalent primitive type. Also adds a new integrity constraint specifying
 * the valid interval of values.
 * 
 */
public final class TransformRuleD02 extends TransformRule {

	/**
	 * Apply Transformation rule D2
	 * 
	 * @param xmlDoc
	 *            xml file (MADS schema)
	 * @param n
	 *            node we are working on
	 * @param gp
	 *            grandparent node of the node we are working on
	 * @param elementsNames
	 *            name table
	 */
	@Override
	public boolean applyTransformRule(Document xmlDoc, Element n, Node gp, NameTable elementsNames) {

		// Only interval nodes qualify. Any other tag returns false with no change.
		if (!n.getTagName().equals("interval")) {
			return false;
		}

		Element parent = (Element) n.getParentNode();
		String id = parent.getAttribute("id");
		String type = n.getAttribute("type");

		// GET THE VALID INTERVAL
		NodeList valueList = n.getChildNodes();
		// The first two children of the interval must be elements holding a Text node, the lower
		// bound first and the upper bound second.
		String min = ((Text) ((Element) valueList.item(0)).getChildNodes().item(0))
				.getNodeValue();
		String max = ((Text) ((Element) valueList.item(1)).getChildNodes().item(0))
				.getNodeValue();

		// REPLACES ALL DOMAIN REF TO PRIMITIVE DOMAIN REF
		Element schema = xmlDoc.getDocumentElement();
		// This list is live, so each replaced domainref drops out of it immediately.
		NodeList domRefList = schema.getElementsByTagName("domainref");
		for (int i = 0; i < domRefList.getLength(); i++) {
			Element domRef = (Element) domRefList.item(i);
			if (domRef.getAttribute("idref").equals(id)) {
				Element domRefParent = (Element) domRef.getParentNode();
				String name = domRefParent.getTagName();
				if (name.equals("componentattribute")) {
					// Produces text such as: The values of attribute age must be superior or equal
					// to: "0" and inferior or equal to: "120".
					String text = "The values of attribute "
							+ domRefParent.getAttribute("name")
							+ " must be superior or equal to: \""
							+ min
							+ "\" and inferior or equal to: \""
							+ max
							+ "\"";
					Element ic = createTextElement(xmlDoc, schema, "integrityconstraint",
							text);
					ic.setAttribute("name",
							"Valid values interval for attribute: "
									+ domRefParent.getAttribute("name"));
					ic.setAttribute("referto", domRefParent.getAttribute("id"));
				} else if (name.equals("attributedeclaration")) {
					// For attributedeclaration and type, the constraint refers to the grandparent
					// of the domainref, that is the attribute or the method.
					Element domRefGParent = (Element) domRefParent.getParentNode();
					String text = "The values of attribute "
							+ domRefGParent.getAttribute("name")
							+ " must be superior or equal to: \""
							+ min
							+ "\" and inferior or equal to: \""
							+ max
							+ "\"";
					Element ic = createTextElement(xmlDoc, schema, "integrityconstraint",
							text);
					ic.setAttribute("name",
							"Valid values interval for attribute: "
									+ domRefGParent.getAttribute("name"));
					ic.setAttribute("referto", domRefGParent.getAttribute("id"));
				} else if (name.equals("type")) {
					Element domRefGParent = (Element) domRefParent.getParentNode();
					String text = "The values of return type of method "
							+ domRefGParent.getAttribute("name")
							+ " must be superior or equal to: \""
							+ min
							+ "\" and inferior or equal to: \""
							+ max
							+ "\"";
					Element ic = createTextElement(xmlDoc, schema, "integrityconstraint",
							text);
					ic.setAttribute("name",
							"Valid values interval for method: "
									+ domRefGParent.getAttribute("name"));
					ic.setAttribute("referto", domRefGParent.getAttribute("id"));
				}

				// Replace domain ref
				Element predefDomain = xmlDoc.createElement("predefineddomain");
				Element basicDom = xmlDoc.createElement("basicdomain");
				basicDom.setAttribute("type", type);
				predefDomain.appendChild(basicDom);
				// Every matching reference is replaced, even when its parent tag added no
				// constraint.
				domRefParent.replaceChild(predefDomain, domRef);
				// Compensates for the node just removed from the live list, so the next domainref
				// is not skipped.
				i--;
			}
		}

		// Delete domain
		elementsNames.delElement(parent);
		// The domain must be a direct child of the document element, or removeChild throws a
		// DOMException.
		schema.removeChild(parent);

		System.out.println("Applying rule D2");

		return true;
	}// applyTransformRule()

}// TransformRuleD02
