/*
 * Rewrites an attribute whose spatial domain has type "complexarea" into a complex attribute that
 * keeps the old name, id and cardinalities and holds one component over the "area" spatial domain,
 * created with "0", "n" and "set". The rule fires only when n is a spatialdomain element and
 * grandParent's parent is an "attribute" element. Otherwise it returns false and leaves the
 * document untouched. The component is recorded in the NameTable under the old attribute, which is
 * then swapped in place for the new complex attribute.
 */
package mads.translatormodule.translator.rules.spatiotemporalrules;

import java.util.Vector;

import mads.translatormodule.translator.rules.TransformRule;
import mads.translatormodule.translator.utils.nametable.NameTable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class TransformRuleS08 extends TransformRule {
	public boolean applyTransformRule(Document root, Element n, Node grandParent, NameTable names) {
		// S8 complex area -> simple area
		if (n.getTagName().equals("spatialdomain") && n.getAttribute("type").equals("complexarea")) {
			Element elem1, attrgeom1, parent;
			NodeList list1;
			Vector<Element> theComplex = new Vector<Element>();

			Element pGrand = (Element) grandParent.getParentNode();
			if (!pGrand.getTagName().equals("attribute"))
				return false;
			Element ppGrand = (Element) pGrand.getParentNode();
			Element pppGrand = (Element) ppGrand.getParentNode();
			Element temp = (Element) pGrand.cloneNode(true);

			String tempAttr = "";
			parent = (Element) n.getParentNode();
			if (!pGrand.getTagName().equals("attribute"))
				return false;
			tempAttr = pGrand.getAttribute("id");

			// The component's id gets a random long suffix, so ids from repeated applications
			// differ while the name part stays fixed.
			Element newAttr1 = createAttribute(root, createCleanString("area", "TR_", ""), createCleanString("area", "TR_",
					("_" + random.nextLong())), "0", "n", "set", "predefineddomain", "spatialdomain", "area", "");
			theComplex.addElement(newAttr1);
			names.addElement(pGrand, newAttr1);
			attrgeom1 = createComplexAttribute(root, temp.getAttribute("name"), temp.getAttribute("id"),
					takeAttributeMinCard(temp), takeAttributeMaxCard(temp), takeAttributeTypeCard(temp), theComplex);

			// The old attribute is found among its parent's element children by tag and saved id,
			// and replaceChild keeps the new element at the same sibling position.
			list1 = ppGrand.getChildNodes();
			for (int j = 0; j < list1.getLength(); j++) {
				if (list1.item(j).getNodeType() == Node.ELEMENT_NODE) {
					elem1 = (Element) list1.item(j);
					if ((elem1.getTagName().equals("attribute") && tempAttr.equals(elem1.getAttribute("id")))) {
						ppGrand.replaceChild(attrgeom1, elem1);
					}
				}
			}
			System.out.print("Applying rule S8 : ");
			System.out.println("Transformation of a complex area into simple areas");
			return true;
		}
		return false;
	}
}
