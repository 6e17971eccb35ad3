/*
 * Rewrites an attribute whose spatial domain has type "multiorientedline" into a complex attribute
 * that keeps the old name, id and cardinalities. Its one "orientedline" spatial component is
 * created with "0", "n" and "bag". The rule needs n to be a spatialdomain element and
 * grandParent's parent to be an "attribute" element; otherwise it returns false and changes
 * nothing. After the component is recorded in the NameTable under the old attribute, the old
 * element is replaced in place.
 */
package mads.translatormodule.translator.rules.spatiotemporalrules;

import java.util.Vector;

import mads.translatormodule.translator.rules.TransformRule;
import mads.translatormodule.translator.utils.nametable.NameTable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class TransformRuleS12 extends TransformRule {
	public boolean applyTransformRule(Document root, Element n, Node grandParent, NameTable names) {
		if (n.getTagName().equals("spatialdomain") && n.getAttribute("type").equals("multiorientedline")) {
			Element elem1, attrgeom1;
			NodeList list1;
			Vector<Element> theComplex = new Vector<Element>();

			Element pGrand = (Element) grandParent.getParentNode();
			if (!pGrand.getTagName().equals("attribute"))
				return false;
			Element ppGrand = (Element) pGrand.getParentNode();
			Element pppGrand = (Element) ppGrand.getParentNode();
			Element temp = (Element) pGrand.cloneNode(true);

			String tempAttr = pGrand.getAttribute("id");

			Element newAttr = createAttribute(root, createCleanString("geometry", "TR_", ""), createCleanString("geometry",
					"TR_", "_" + random.nextLong()), "0", "n", "bag", "predefineddomain", "spatialdomain",
					"orientedline", "");
			theComplex.addElement(newAttr);
			names.addElement(pGrand, newAttr);

			// Name, id and cardinalities are read straight from the old attribute, which is still
			// in the tree and not yet altered at this point.
			attrgeom1 = createComplexAttribute(root, pGrand.getAttribute("name"), pGrand.getAttribute("id"),
					takeAttributeMinCard(pGrand), takeAttributeMaxCard(pGrand), takeAttributeTypeCard(pGrand), theComplex);

			// The element to swap is matched by tag and saved id, and replaceChild keeps the new
			// attribute at the old sibling position.
			list1 = ppGrand.getChildNodes();
			for (int j = 0; j < list1.getLength(); j++) {
				if (list1.item(j).getNodeType() == Node.ELEMENT_NODE) {
					elem1 = (Element) list1.item(j);
					if (elem1.getTagName().equals("attribute") && tempAttr.equals(elem1.getAttribute("id"))) {
						ppGrand.replaceChild(attrgeom1, elem1);
					}
				}
			}
			System.out.print("Applying rule S12 : ");
			System.out.println("Transformation of a multi-oriented-line into a bag of oriented-lines");
			return true;
		}
		return false;
	}
}
