/*
 * Turns an attribute whose declaration refers to a structured user-defined domain into a complex
 * attribute. From the domainref it climbs four levels, finds the userdefdomain with the matching
 * id, and rebuilds each componentattribute of its structureddomain children as an attribute under
 * one new complexattribute inside the declaration, moving the component's child elements into a
 * new attributedeclaration. The domain definition and the domainref are then removed. The public
 * entre flag makes one instance act at most once: it stays false after a successful call, so every
 * later call on that instance returns false.
 */
package mads.translatormodule.translator.rules.generalrules;

import mads.translatormodule.translator.rules.TransformRule;
import mads.translatormodule.translator.utils.nametable.NameTable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Replaces a domain using material domains (s ::= <a1, . . . an>) by composite
 * attributes.
 * 
 */

public final class TransformRuleD03 extends TransformRule {
	/**
	 * Starts true; cleared by the first call that passes both tag tests and restored only when the
	 * referenced domain holds no structureddomain.
	 */
	public boolean entre = true;

	/**
	 * Transformation rule D3
	 */
	@Override
	public boolean applyTransformRule(Document xmlDoc, Element n, Node gp, NameTable elementsNames) {
		if (!n.getTagName().equals("domainref")) {
			return false;
		}
		Element parent = (Element) n.getParentNode();
		if (!parent.getTagName().equals("attributedeclaration")) {
			return false;
		}

		// The flag is cleared before the structured-domain test. A call that returns false at that
		// test gives the single application back.
		if (entre == true) {
			entre = false;

			// g4parent is the fourth ancestor of the declaration, and only its direct children are
			// searched for the userdefdomain, so the domain must be defined at that level.
			Element g1parent = (Element) parent.getParentNode();
			Element g2parent = (Element) g1parent.getParentNode();
			Element g3parent = (Element) g2parent.getParentNode();
			Element g4parent = (Element) g3parent.getParentNode();
			Element compl = xmlDoc.createElement("complexattribute");

			NodeList list0 = g4parent.getChildNodes();

			for (int j = 0; j < list0.getLength(); j++) {
				if (list0.item(j).getNodeType() == Node.ELEMENT_NODE) {
					Element elem0 = (Element) list0.item(j);
					if (elem0.getTagName().equals("userdefdomain")) {
						if (elem0.getAttribute("id")
								.equals(n.getAttribute("idref"))) {
							if (elem0.getElementsByTagName("structureddomain")
									.getLength() == 0) {
								entre = true;
								return false;
							} else {
								System.out.println("Application de D3");
								System.out
										.println("Transformation of structured domains");
								NodeList list1 = elem0.getChildNodes();
								for (int jj = 0; jj < list1.getLength(); jj++) {
									if (list1.item(jj).getNodeType() == Node.ELEMENT_NODE) {
										Element elem1 = (Element) list1.item(jj);

										if (elem1.getTagName().equals(
												"structureddomain")) {
											NodeList list2 = elem1
													.getChildNodes();
											for (int jj0 = 0; jj0 < list2
													.getLength(); jj0++) {
												if (list2.item(jj0)
														.getNodeType() == Node.ELEMENT_NODE) {
													Element elem2 = (Element) list2
															.item(jj0);

													if (elem2
															.getTagName()
															.equals("componentattribute")) {
														// The same compl node is appended once per
														// component; appending it again only moves it to the
														// end, so the declaration ends with one
														// complexattribute holding every new attribute.
														parent.appendChild(compl);
														Element att = xmlDoc
																.createElement("attribute");
														compl.appendChild(att);
														Element attd = xmlDoc
																.createElement("attributedeclaration");
														att.setAttribute("name",
																elem2.getAttribute("name"));
														att.setAttribute(
																"id",
																elem2.getAttribute("id"));

														NodeList list3 = elem2
																.getChildNodes();
														for (int jjj = 0; jjj < list3
																.getLength(); jjj++) {
															if (list3.item(jjj)
																	.getNodeType() == Node.ELEMENT_NODE) {
																Element elem3 = (Element) list3
																		.item(jjj);
																attd.appendChild(elem3);
																// the moved node left the live list
																jjj--;
															}

														}
														att.appendChild(attd);
													}
												}

											}
										}

									}
								}
								g4parent.removeChild(elem0);

							}

						}

					}
				}

			}
			// Also reached when no userdefdomain matches the idref: the domainref is still removed
			// and the call returns true.
			parent.removeChild(n);
			return true;

		} else
			return false;
	}// applyTransformRule()
}// TransformRuleD03
