/*
 * Turns a "toporel" element into a plain "association" that keeps only its role children, and
 * states the topological predicate as an integrity constraint. The roles are gathered first, the
 * toporel is removed, and the new association is appended to the same parent with the roles moved
 * into it. The first two "objectref" elements under the association name the linked objects, which
 * getObjectByRef resolves. Their names and ids fill the constraint text and its referto attribute.
 */
package mads.translatormodule.translator.rules.spatiotemporalrules;

import java.util.Vector;

import mads.translatormodule.translator.rules.TransformRule;
import mads.translatormodule.translator.utils.nametable.NameTable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class TransformRuleS14 extends TransformRule {
	public boolean applyTransformRule(Document root, Element n, Node grandParent, NameTable names) {
		if (n.getTagName().equals("toporel")) {
			Element rel, schema, parent, elm,  parentTypeRel;
			NodeList list1;
			String s1, s2, s;
			Vector<Element> vrstamp;

			schema = root.getDocumentElement();
			parentTypeRel = (Element) n.getParentNode();
			parent = (Element) parentTypeRel.getParentNode();
			vrstamp = new Vector<Element>();
			s = n.getAttribute("type");

			// Roles are collected into a vector before they are moved, because appending them
			// elsewhere would shrink this live NodeList in the middle of the loop.
			list1 = n.getChildNodes();
			for (int k = 0; k < list1.getLength(); k++) {
				if (list1.item(k).getNodeType() == Node.ELEMENT_NODE) {
					rel = (Element) list1.item(k);
					if (rel.getTagName().equals("role")) {
						vrstamp.addElement(rel);
					}
				}
			}
			parentTypeRel.removeChild(n);
			elm = root.createElement("association");
			parentTypeRel.appendChild(elm);
			for (int k = 0; k < vrstamp.size(); k++) {
				elm.appendChild(vrstamp.elementAt(k));
			}

			// These are the first two objectref elements in document order. For objects A and B
			// and a type X, the text ends "linked instances of A and B must verify the X
			// predicate", and referto becomes A's id, a space, then B's id.
			NodeList objrefList = elm.getElementsByTagName("objectref");
			s1 = ((Element)objrefList.item(0)).getAttribute("idref");
			s2 = ((Element)objrefList.item(1)).getAttribute("idref");
			String icText = "For each instance of " + parent.getAttribute("name") + ", " +
					"the geometries of the linked instances of " + getObjectByRef(root, s1).getAttribute("name") + 
					" and " + getObjectByRef(root, s2).getAttribute("name") + " must verify the " + s + " predicate";

			Element ic = createTextElement(root, schema, "integrityconstraint", icText);
			ic.setAttribute("name", "topological relationship");
			ic.setAttribute("referto", getObjectByRef(root, s1).getAttribute("id")+" "
					+ getObjectByRef(root, s2).getAttribute("id"));

			System.out.print("applying rule S14 : ");
			System.out.println("Transformation of a topological relationshiptype into an association");
			return true;
		}
		return false;
	}
}
