/*
 * Adds an integrity constraint listing the valid R-stamps of an attribute or method. If the
 * element carries rstampref children, their idrefs are joined into the constraint text unless a
 * constraint with the same name and referto already exists. Otherwise the stamps are copied from
 * the enclosing objecttype or relationshiptype, or from the type holding a complexattribute,
 * inserted into the element itself, and listed in a subset constraint. Because the copies become
 * explicit rstamprefs, a later call on the same element takes the first branch and finds its
 * constraint already present, returning false.
 */
package mads.translatormodule.translator.rules.multirepresentationrules;

import java.util.Vector;

import mads.translatormodule.translator.rules.TransformRule;
import mads.translatormodule.translator.utils.nametable.NameTable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Transformation Rule MR03 : Generating integrity constraint of the visibility "R-stamps" of an attribute/method
 */
public final class TransformRuleMR03 extends TransformRule {
	@Override
	public boolean applyTransformRule(Document root, Element n, Node grandParent, NameTable names) {
		// Check if it is an attribute/ method
		if (!(n.getTagName().equals("attribute") || n.getTagName().equals("method"))) {
			return false;
		}

		// The instance-stamp attribute added by rules MR01 and MR02 gets no constraint of its own.
		if (n.getAttribute("name").equals("TR_instanceRstamp"))
			return false;

		NodeList list0 = n.getChildNodes();
		Element el0 = null;
		Element ell = null;

		// Three ancestors are cast without checks, so n must sit at least three element levels
		// deep; when pere is the typeproperties of a type, gpere is that type.
		Element pere = (Element) n.getParentNode();
		Element gpere = (Element) pere.getParentNode();
		Element ggpere = (Element) gpere.getParentNode();

		Element schema = root.getDocumentElement();
		Vector vrstamp = new Vector();

		String rstamps = "";
		// varin stays true until the first anchor child is found, so el0 holds the earliest match.
		boolean varin = true;

		// Get the list of r-stamps for this attribute/ method
		for (int j = 0; j < list0.getLength(); j++) {
			if (list0.item(j).getNodeType() == Node.ELEMENT_NODE) {
				Element elem0 = (Element) list0.item(j);
				if (elem0.getTagName().equals("rstampref"))
					vrstamp.addElement(elem0);
			}
		}

		// CASE: Generating the ic of an attribute/method with an explicit Rstamps set
		if (vrstamp.size() != 0) {
			NodeList list01 = schema.getChildNodes();
			for (int j = 0; j < list01.getLength(); j++) {
				if (list01.item(j).getNodeType() == Node.ELEMENT_NODE) {
					Element elem01 = (Element) list01.item(j);
					// A constraint with this name that refers to this id means this attribute or
					// method was already handled, so nothing is added again.
					if (elem01.getTagName().equals("integrityconstraint")
							&& elem01.getAttribute("name").equals("Valid RStamps for: " + n.getAttribute("name"))
							&& elem01.getAttribute("referto").equals(n.getAttribute("id")))
						return false;
				}
			}
			// Joins idrefs with commas and no spaces: refs a and b give "a,b"; the size check
			// always holds here because the list is non-empty.
			for (int k = 0; k < vrstamp.size() - 1; k++) {
				rstamps += ((Element) vrstamp.elementAt(k)).getAttribute("idref") + ",";

			}
			if ((vrstamp.size() - 1) >= 0)
				rstamps += ((Element) vrstamp.elementAt(vrstamp.size() - 1)).getAttribute("idref");

			// Generate the corresponding integrity constraint
			String icText = "The possibles r-stamps values for the " + n.getTagName() + ": "
					+ n.getAttribute("name") + " are in: {" + rstamps + "}";
			Element ic = createTextElement(root, schema, "integrityconstraint", icText);
			ic.setAttribute("name", "Valid RStamps for: " + n.getAttribute("name"));
			ic.setAttribute("referto", n.getAttribute("id"));
			schema.appendChild(ic);
			System.out.print("Applying rule MR3 : ");
			System.out.println(
					"Generating integrity constraint of the visibility (R-stamps) of an attribute/method with an explicit rstamp set");
			return true;
		}

		// CASE: Generating the ic of an attribute/method with implicit
		// Rstamps owned by its father
		if (gpere.getTagName().equals("objecttype") || gpere.getTagName().equals("relationshiptype")) {
			NodeList list1 = gpere.getChildNodes();
			for (int j = 0; j < list1.getLength(); j++) {
				if (list1.item(j).getNodeType() == Node.ELEMENT_NODE) {
					Element elem1 = (Element) list1.item(j);
					// Deep clones are inserted so the type keeps its own rstamprefs.
					if (elem1.getTagName().equals("rstampref"))
						vrstamp.addElement(elem1.cloneNode(true));
				}
			}
			if (vrstamp.size() == 0)
				return false;

			NodeList listattr = n.getChildNodes();
			for (int l = 0; l < listattr.getLength(); l++) {
				if (listattr.item(l).getNodeType() == Node.ELEMENT_NODE) {
					ell = (Element) listattr.item(l);
					// el0 is the first child that is a parameter, type, declaration, reference or
					// rstamp; the copied refs go before it, or are appended when none exists.
					if ((ell.getTagName().equals("methodparameter") || ell.getTagName().equals("type")
							|| (ell.getTagName().equals("attributedeclaration"))
							|| (ell.getTagName().equals("derivedattribute"))
							|| (ell.getTagName().equals("redeclaration")) || ell.getTagName().equals("typeref")
							|| ell.getTagName().equals("methodref") || (ell.getTagName().equals("rstamp")))
							&& varin) {
						varin = false;
						el0 = ell;
					}
				}
			}
			// With refs a, b, c this builds "a," then "a,b," inside the loop and "a,b,c" after it.
			for (int k = 0; k < vrstamp.size(); k++) {
				n.insertBefore((Element) vrstamp.elementAt(k), el0);
				if (k != vrstamp.size() - 1) {
					rstamps += ((Element) vrstamp.elementAt(k)).getAttribute("idref") + ",";
				}
			}
			if ((vrstamp.size() - 1) >= 0) {
				rstamps += ((Element) vrstamp.elementAt(vrstamp.size() - 1)).getAttribute("idref");

			}
			// Unlike the complexattribute branch, this text states the element's values must be a
			// subset of the type's stamps.
			String icText = "The values of the " + n.getTagName() + ": '" + n.getAttribute("name")
					+ "' must be a subset of (or equal to) {" + rstamps + "}";
			Element ic = createTextElement(root, schema, "integrityconstraint", icText);
			ic.setAttribute("name", "Valid RStamps for: " + n.getAttribute("name"));
			ic.setAttribute("referto", n.getAttribute("id"));
			schema.appendChild(ic);

		} else if (pere.getTagName().equals("complexattribute")) {
			NodeList list2 = ggpere.getChildNodes();
			for (int j = 0; j < list2.getLength(); j++) {
				if (list2.item(j).getNodeType() == Node.ELEMENT_NODE) {
					Element elem2 = (Element) list2.item(j);
					if (elem2.getTagName().equals("rstampref"))
						vrstamp.addElement(elem2.cloneNode(true));
				}
			}
			if (vrstamp.size() == 0)
				return false;

			NodeList listattr = n.getChildNodes();
			for (int l = 0; l < listattr.getLength(); l++) {
				if (listattr.item(l).getNodeType() == Node.ELEMENT_NODE) {
					ell = (Element) listattr.item(l);

					// Inside a complex attribute only attributedeclaration and derivedattribute
					// act as the anchor.
					if (((ell.getTagName().equals("attributedeclaration"))
							|| (ell.getTagName().equals("derivedattribute"))) && varin) {
						varin = false;
						el0 = ell;
					}
				}
			}
			for (int k = 0; k < vrstamp.size(); k++) {
				n.insertBefore((Element) vrstamp.elementAt(k), el0);
				if (k != vrstamp.size() - 1) {
					rstamps += ((Element) vrstamp.elementAt(k)).getAttribute("idref") + ",";
				}
			}
			if ((vrstamp.size() - 1) >= 0) {
				rstamps += ((Element) vrstamp.elementAt(vrstamp.size() - 1)).getAttribute("idref");

			}
			
			String icText = "The possibles r-stamps values for the " + n.getTagName() + ": " + n.getAttribute("name") + " are in: {"
					+ rstamps + "}";
			Element ic = createTextElement(root, schema, "integrityconstraint", icText);
			ic.setAttribute("name", "Valid RStamps for: " + n.getAttribute("name"));
			ic.setAttribute("referto", n.getAttribute("id"));
			schema.appendChild(ic);
		} else
			// The owner is neither a type nor a complex attribute: nothing changes.
			return false;
		System.out.print("Applying rule MR3 : ");
		System.out.println(
				"Generating integrity constraint of the visibility (R-stamps) of an attribute/method with an implicit rstamp set");
		return true;
	}

}
