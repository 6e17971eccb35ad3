/*
 * Rewrites an attribute whose spatial domain has type "multipoint" into a complex attribute with
 * the same name, id and cardinalities. Its single component is a "point" spatial attribute created
 * with "0", "n" and "bag", which expresses the multipoint as a bag of points. The rule applies
 * only when n is a spatialdomain element and grandParent's parent is an "attribute" element;
 * otherwise it returns false without edits. The component is recorded in the NameTable under the
 * old attribute before the old element is replaced at the same position.
 */
package mads.translatormodule.translator.rules.spatiotemporalrules;

import java.util.Vector;

import mads.translatormodule.translator.rules.TransformRule;
import mads.translatormodule.translator.utils.nametable.NameTable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class TransformRuleS10 extends TransformRule {
	public boolean applyTransformRule(Document root, Element n, Node grandParent, NameTable names) {
		// S10 multi point -> bag of points
		if (n.getTagName().equals("spatialdomain") && n.getAttribute("type").equals("multipoint")) {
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

			// A random long suffix on the id keeps components from repeated applications apart,
			// while the name stays built from "geometry".
			Element newAttr1 = createAttribute(root, createCleanString("geometry", "TR_", ""), createCleanString("geometry",
					"TR_", "_" + random.nextLong()), "0", "n", "bag", "predefineddomain", "spatialdomain", "point", "");
			theComplex.addElement(newAttr1);
			names.addElement(pGrand, newAttr1);
			attrgeom1 = createComplexAttribute(root, temp.getAttribute("name"), temp.getAttribute("id"),
					takeAttributeMinCard(temp), takeAttributeMaxCard(temp), takeAttributeTypeCard(temp), theComplex);

			// The search covers every element child of the old attribute's parent and swaps the
			// "attribute" that carries the saved id.
			list1 = ppGrand.getChildNodes();
			for (int j = 0; j < list1.getLength(); j++) {
				if (list1.item(j).getNodeType() == Node.ELEMENT_NODE) {
					elem1 = (Element) list1.item(j);
					if (elem1.getTagName().equals("attribute") && tempAttr.equals(elem1.getAttribute("id"))) {
						ppGrand.replaceChild(attrgeom1, elem1);
					}
				}
			}
			System.out.print("Applying rule S10 : ");
			System.out.println("Transformation of a multi-point into a bag of points");
			return true;
		}
		return false;
	}
}
