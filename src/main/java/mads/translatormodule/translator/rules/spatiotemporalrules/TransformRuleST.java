/*
 * Replaces an attribute whose declaration is both space-varying and timestamped with a complex
 * attribute of the same name and id, created with "0", "n" and "set". Its components are a spatial
 * extent, a temporal extent and a value. The kind of each extent follows the child of its varying
 * marker: discrete or continuous gives a point or an instant, and stepwise gives an area or an
 * interval. The value keeps the original cardinalities and the type taken from the declaration.
 * The new attribute takes the old one's place, its components are registered in the NameTable, and
 * two integrity constraints point at the generated extent ids.
 */
package mads.translatormodule.translator.rules.spatiotemporalrules;

import java.util.Vector;

import mads.translatormodule.translator.rules.TransformRule;
import mads.translatormodule.translator.utils.nametable.NameTable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class TransformRuleST extends TransformRule {
	public boolean applyTransformRule(Document root, Element n, Node grandParent, NameTable names) {
		// ST Transformation d'un attribut s-t en un type complexe
		if (n.getTagName().equals("attributedeclaration")) {
			Element elem1, elem2, newAttr, elm1, elm2, parent, gparent, schema, ic;
			NodeList list1;
			String s1, s2, icText;
			Vector<Element> listAttr;

			schema = root.getDocumentElement();
			parent = (Element) n.getParentNode();
			gparent = (Element) parent.getParentNode();
			listAttr = new Vector<Element>();
			elem2 = null;
			// SV and TV stay true while the spacevarying or timestamped child has not been seen,
			// so both children must be present for the rule to proceed.
			boolean SV = true, TV = true;
			elm1 = null;
			elm2 = null;

			list1 = n.getChildNodes();
			for (int j = 0; j < list1.getLength(); j++) {
				if (list1.item(j).getNodeType() == Node.ELEMENT_NODE) {
					elem1 = (Element) list1.item(j);
					if (elem1.getTagName().equals("spacevarying")) {
						SV = false;
						elm1 = elem1;
					}
					if (elem1.getTagName().equals("timestamped")) {
						TV = false;
						elm2 = elem1;
					}
				}
			}
			// An attribute that varies in only one dimension, or in neither, is left untouched and
			// the method reports false.
			if (SV || TV) {
				return false;
			}
			// s1 and s2 end up holding the id of the last extent generated for each dimension, and
			// they become the referto targets of the constraints below.
			s1 = "";
			s2 = "";
			list1 = elm1.getChildNodes();
			for (int j = 0; j < list1.getLength(); j++) {
				if (list1.item(j).getNodeType() == Node.ELEMENT_NODE) {
					elem2 = (Element) list1.item(j);
					if (elem2.getTagName().equals("discrete")
							|| elem2.getTagName().equals("continuous")) {
						// For example, a spacevarying marker holding a continuous child yields a
						// "point" extent with "1", "1", whereas a stepwise child yields an "area".
						s1 = createCleanString("spatialextent", "TR_", "_" + random.nextLong());
						listAttr.add(createAttribute(root, createCleanString("spatialextent", "TR_","" ), s1, "1",
								"1", "", "predefineddomain", "spatialdomain", "point", ""));
					}
					if (elem2.getTagName().equals("stepwise")) {
						s1 = createCleanString("spatialextent", "TR_", ("_" + random.nextLong()));
						listAttr.add(createAttribute(root, createCleanString("spatialextent", "TR_", ""), s1, "1",
								"1", "", "predefineddomain", "spatialdomain", "area", ""));
					}
				}
			}
			list1 = elm2.getChildNodes();
			for (int j = 0; j < list1.getLength(); j++) {
				if (list1.item(j).getNodeType() == Node.ELEMENT_NODE) {
					elem2 = (Element) list1.item(j);
					if (elem2.getTagName().equals("discrete")
							|| elem2.getTagName().equals("continuous")) {
						s2 = createCleanString("temporalextent", "TR_", "_" + random.nextLong());
						listAttr.add(createAttribute(root, createCleanString("temporalextent", "TR_", ""),
								s2, "1", "1", "", "predefineddomain", "temporaldomain", "instant", ""));
					}
					if (elem2.getTagName().equals("stepwise")) {
						s2 = createCleanString("temporalextent", "TR_", ("_" + random.nextLong()));
						listAttr.add(createAttribute(root, createCleanString("temporalextent", "TR_", ""),
							s2, "1", "1", "", "predefineddomain", "temporaldomain", "interval", ""));
					}
				}
			}
			// The value component takes the original attribute's cardinalities, while the wrapping
			// complex attribute below is given "0", "n" and "set".
			listAttr.add(createAttributeByType(root, createCleanString("value", "TR_", ""), createCleanString(
					"value", "TR_", ("_" + random.nextLong())), takeAttributeMinCard(parent),
					takeAttributeMaxCard(parent), takeAttributeTypeCard(parent), takeAttrTypeByDeclaration(n)));

			newAttr = createComplexAttribute(root, parent.getAttribute("name"), parent.getAttribute("id"), "0", "n",
					"set", listAttr);
			// Inserting before removing keeps the new attribute at the old one's position among
			// its siblings.
			gparent.insertBefore(newAttr, parent);
			// With one matching child under each marker, entries 0, 1 and 2 are the spatial
			// extent, the temporal extent and the value, in that order.
			names.addElement(parent, listAttr.elementAt(0));
			names.addElement(parent, listAttr.elementAt(1));
			names.addElement(parent, listAttr.elementAt(2));

			gparent.removeChild(parent);

			// Each constraint refers to the generated extent id through referto rather than to the
			// attribute itself.
			icText = "The TR_spatialextent must be inside the &lt;spacedomain&gt; ";
			ic = createTextElement(root, schema, "integrityconstraint", icText);
			ic.setAttribute("name", "Spacevarying");
			ic.setAttribute("referto", s1);
			icText = "The TR_temporalextent must be inside the &lt;timedomain&gt; ";
			ic = createTextElement(root, schema, "integrityconstraint", icText);
			ic.setAttribute("name", "Timevarying");
			ic.setAttribute("referto", s2);
			System.out.print("Applying rule ST : ");
			System.out.println("Transformation of a space and time varying attribute");
			return true;
		}
		return false;
	}
}
