package mads.translatormodule.translator.rules.multirepresentationrules;

import java.util.Vector;

import mads.translatormodule.translator.rules.TransformRule;
import mads.translatormodule.translator.utils.nametable.NameTable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Transformation Rule MR02 : Adding an attribute to every MR object and relationship type for storing the visibility Representations of its occurrences
 */
public final class TransformRuleMR02 extends TransformRule {

	/**
	 * Adds the TR_instanceRstamp attribute, typed by the TR_DRstamp domain, to a type that has
	 * rstampref children. Also adds a constraint listing those r-stamps. Returns false when there
	 * are no rstamprefs or the attribute already exists, so repeated passes change nothing.
	 */
	@Override
	public boolean applyTransformRule(Document root, Element n, Node grandParent, NameTable names) {
		// Check relevant MADS element
		if (!(n.getTagName().equals("objecttype") || n.getTagName().equals("relationshiptype"))) {
			return false;
		}

		Element schema = root.getDocumentElement();

		String id;
		Vector vrstamp = new Vector(); // Vector for storing R-stamps
		String s = "";
		// Search user-defined domain for R-stamps
		NodeList list1 = schema.getChildNodes();
		for (int j = 0; j < list1.getLength(); j++) {
			if (list1.item(j).getNodeType() == (Node.ELEMENT_NODE)) {
				Element elem1 = (Element) list1.item(j);
				// If several domains match, the last one wins. With none, s stays empty and so
				// does the domain reference.
				if (elem1.getTagName().equals("userdefdomain") && elem1.getAttribute("name").equals("TR_DRstamp"))
					s = elem1.getAttribute("id");
			}
		}

		list1 = n.getChildNodes();
		for (int i = 0; i < list1.getLength(); i++) {
			if (list1.item(i).getNodeType() == Node.ELEMENT_NODE) {
				Element elm1 = (Element) list1.item(i);
				if (elm1.getTagName().equals("rstampref")) {
					vrstamp.addElement(elm1.getAttribute("idref")); // Get
																	// values of
																	// r-stamps
				}
			}
		}
		// return false for object type sans Rstamp
		if (vrstamp.size() < 1)
			return false;

		// Return false if the attribute already exist
		list1 = n.getElementsByTagName("attribute");
		// getElementsByTagName searches all descendants, so the attribute counts wherever it sits
		// inside the type, including one added by MR01.
		for (int i = 0; i < list1.getLength(); i++) {
			if (((Element) list1.item(i)).getAttribute("name").equals("TR_instanceRstamp"))
				return false;
		}

		Element elem2;
		id = createCleanString(n.getAttribute("name") + "." + "TR_" + "instanceRstamp", "", "_" + random.nextLong());
		elem2 = (Element) n.getElementsByTagName("typeproperties").item(0);

		list1 = elem2.getElementsByTagName("method");
		Element elem3 = (Element) list1.item(0);

		// Create the attribute
		Element trAttr = createAttribute(root, createCleanString("instanceRstamp", "TR_", ""), id, "1",
				"n", "set", "domainref", "", "", "" + s);
		names.addElement(n.getAttribute("name") + "-Rule MR02", trAttr);
		// With no method, elem3 is null and the attribute is appended to typeproperties.
		elem2.insertBefore(trAttr, elem3); // adding the attribute
		String rstamps = ""; // contain the valid values of r-stamps

		// Joins the idrefs with commas, e.g. r1, r2, r3 give "r1,r2,r3". vrstamp is never empty
		// here, so the last entry is always added.
		for (int i = 0; i < vrstamp.size() - 1; i++) {
			rstamps += vrstamp.elementAt(i) + ",";

		}
		if ((vrstamp.size() - 1) >= 0)
			rstamps += vrstamp.elementAt(vrstamp.size() - 1);

		// Create the corresponding integrity constraint
		String icText = ("Valid r-stamps for " + n.getTagName()) + " '"+ n.getAttribute("name") + "' are in {" + rstamps
				+ "}";
		Element ic = createTextElement(root, schema, "integrityconstraint", icText);

		ic.setAttribute("name", "Valid RStamps of attribute TR_instanceRstamp in "+ n.getTagName() + " :"+ n.getAttribute("name"));
		ic.setAttribute("referto", id);
		// Appending a node that is already under schema only moves it to the end.
		schema.appendChild(ic);
		System.out.print("Applying rule MR2 : ");
		System.out.println(
				"Adding an attribute to every MR object and relationship type for storing the visibility representations of its occurrences");
		return true;
	}

}
