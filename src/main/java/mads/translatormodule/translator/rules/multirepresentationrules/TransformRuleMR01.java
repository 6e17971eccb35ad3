/*
 * Builds the R-stamp domain from the schemarepresentation element and stamps root types with it.
 * Every rstamp becomes one enumeration value in a new userdefdomain inserted just before the
 * schemarepresentation; then each objecttype or relationshiptype at schema level without
 * rstampref, osupertypes or rsupertypes gets a set-valued attribute typed by that domain and an
 * rstampref to every R-stamp. The schemarepresentation is removed at the end, and when it holds no
 * rstamp it is removed and false is returned.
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
 * Transformation Rule MR01 : Making explicit the visibility "R-stamps" of a root object type
 */
public final class TransformRuleMR01 extends TransformRule {
	private boolean ent = true;

	/*** creation 'enumeration et le userdefdomaine R-stamp */
	@Override
	public boolean applyTransformRule(Document root, Element n,
			Node grandParent, NameTable names) {
		// Check if it is an Schemarepresentation
		if (n.getTagName().equals("schemarepresentation")) {
			Element schema = root.getDocumentElement();
			Vector Point = new Vector();
			Vector Rstamp = new Vector();

			Vector Vpoint = new Vector();
			Vector Resolution = new Vector();
			// Extract all MADS elements rstamp
			NodeList RstampList = n.getElementsByTagName("rstamp");

			if (RstampList.getLength() == 0) {
				n.getParentNode().removeChild(n);
				return false;
			}

			// The visibility R-stamp is defined as an enumeration type of all
			// possible values of the pair (Viewpoint, Resolution),
			for (int i = 0; i < RstampList.getLength(); i++) {
				// cloneNode(false) keeps the rstamp's attributes, including id, without its
				// children.
				Rstamp.addElement(((Element) RstampList.item(i)).cloneNode(false));
				NodeList list; // auxiliary nodes list
				Element rstamps = ((Element) RstampList.item(i));
				list = rstamps.getChildNodes();
				// Viewpoints and resolutions are gathered into separate lists that the value loop
				// reads at the same index as the rstamp, so each rstamp must hold one of each, in
				// order.
				for (int j = 0; j < list.getLength(); j++) {
					if (list.item(j).getNodeType() == Node.ELEMENT_NODE) {
						Element el = (Element) list.item(j);
						if (el.getTagName().equals("viewpoint")) {
							Vpoint.addElement(el);
						}
						if (el.getTagName().equals("resolution")) {
							Resolution.addElement(el);
						}
					}

				}
			}
			// user-defined domanin creation under schema TR_DRstamp
			Element e = root.createElement("userdefdomain");
			e.setAttribute("name", createCleanString("Rstamp", "TR_D", ""));
			e.setAttribute("id", createCleanString("Rstamp", "TR_D", "_"+ random.nextLong()));
			names.addElement("Rule MR01", e);

			// enumeration creation under userddefined
			Element e2 = root.createElement("enumeration");
			e2.setAttribute("type", "string");
			for (int k = 0; k < Rstamp.size(); k++) {
				// For viewpoint V1, resolution R1 and rstamp id s1 the value reads "(V1, R1)  ,
				// s1", with two spaces before the comma.
				createTextElement(root, e2, "value", "("
						+ ((Element) Vpoint.elementAt(k)).getAttribute("name")
						+ ", "+ ((Element) Resolution.elementAt(k)).getAttribute("name")
						+ ") " + " , "
						+ ((Element) Rstamp.elementAt(k)).getAttribute("id"));
			}
			e.appendChild(e2);
			// n must be a direct child of the document element for this insert.
			schema.insertBefore(e, n);
			// Create a visibility attribute of object types and relationship
			// roots
			NodeList list1 = schema.getChildNodes();
			for (int j = 0; j < list1.getLength(); j++) {
				// Reset for each schema child; it turns false when the type already has stamps or
				// supertypes, marking it as not a root to process.
				boolean ent = true;
				if (list1.item(j).getNodeType() == Node.ELEMENT_NODE) {
					Element elem0 = (Element) list1.item(j);
					if (elem0.getTagName().equals("objecttype") || elem0.getTagName().equals("relationshiptype")) {
						NodeList list2 = elem0.getChildNodes();
						for (int i = 0; i < list2.getLength(); i++) {

							if (list2.item(i).getNodeType() == Node.ELEMENT_NODE) {
								Element elem1 = (Element) list2.item(i);

								if (elem1.getTagName().equals("rstampref")
										|| (elem1.getTagName().equals("osupertypes"))
										|| (elem1.getTagName().equals("rsupertypes")) && ent) {
									ent = false;
								}
							}
						}

						if (ent) {
							// Get typeProperties of type
							Element typepr = (Element) elem0.getElementsByTagName("typeproperties").item(0);
							// When the type has no method, meth is null and the attribute is
							// appended at the end of typeproperties.
							Node meth = typepr.getElementsByTagName("method").item(0);
							Element trAttr = createAttribute(root, createCleanString("instanceRstamp", "TR_", ""),
									createCleanString(elem0.getAttribute("name") + "." + "TR_" + "instanceRstamp", "","_"+ random.nextLong()),
									"1", "n", "set", "domainref", "", "",
									"" + e.getAttribute("id"));
							typepr.insertBefore(trAttr, meth);
							names.addElement(elem0.getAttribute("name") + "-Rule MR01", trAttr);
							boolean ent0 = true;
							Element elmlast = null;
							// elmlast ends as the first child that is a supertype list,
							// relationtype, typeproperties or identifier, so the rstamprefs are
							// placed ahead of it; with none, they are appended.
							for (int i = 0; i < list2.getLength(); i++) {

								if (list2.item(i).getNodeType() == Node.ELEMENT_NODE) {
									Element elem1 = (Element) list2.item(i);
									if ((elem1.getTagName().equals("rsupertypes")
											|| (elem1.getTagName().equals("osupertypes"))
											|| (elem1.getTagName().equals("relationtype"))
											|| (elem1.getTagName().equals("typeproperties"))
											|| (elem1.getTagName().equals("identifier"))) && ent0) {
										ent0 = false;
										elmlast = elem1;
									}
								}
							}
							for (int kl = 0; kl < Rstamp.size(); kl++) {
								Element el = root.createElement("rstampref");
								el.setAttribute("idref", ((Element) Rstamp.elementAt(kl)).getAttribute("id"));
								elem0.insertBefore(el, elmlast);
							}
						}
					}
				}
			}
			schema.removeChild(n);
			System.out.print("Applying rule MR01 :  ");
			System.out.println("Making explicit the visibility R-stamps of a root object type");
			return true;
		}

		return false;
	}
}
