/*
 * Rewrites an attribute whose spatial domain has type "area" into a complex attribute with two
 * components over the "simplearea" spatial domain: an "area" component and a "hole" component. The
 * rule applies only when n is a spatialdomain element and grandParent's parent is an "attribute"
 * element. Otherwise it returns false before changing anything. Both components are registered in
 * the NameTable against the old attribute, whose name, id and cardinalities the complex attribute
 * inherits. The old element is then replaced at its own position.
 */
package mads.translatormodule.translator.rules.spatiotemporalrules;

import java.util.Vector;

import mads.translatormodule.translator.rules.TransformRule;
import mads.translatormodule.translator.utils.nametable.NameTable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class TransformRuleS09 extends TransformRule {
	public boolean applyTransformRule(Document root, Element n, Node grandParent, NameTable names) {
		// S9 simple area -> simple area + hole
		if (n.getTagName().equals("spatialdomain") && n.getAttribute("type").equals("area")) {
			Element elem1, attrgeom1;
			NodeList list1;
			Vector<Element> theComplex = new Vector<Element>();

			if (!((Element) grandParent.getParentNode()).getTagName().equals("attribute"))
				return false;

			Element pGrand = (Element) grandParent.getParentNode();
			if (!pGrand.getTagName().equals("attribute"))
				return false;
			Element ppGrand = (Element) pGrand.getParentNode();
			Element temp = (Element) pGrand.cloneNode(true);

			String tempAttr = pGrand.getAttribute("id");

			// The outer area is created with "1", "1" and no collection kind, while the hole
			// component below is given "0", "n" and "set".
			Element newAttr1 = createAttribute(root, createCleanString("area", "TR_", ""), createCleanString("area", "TR_",
					("_" + random.nextLong())), "1", "1", "", "predefineddomain", "spatialdomain", "simplearea", "");
			theComplex.addElement(newAttr1);
			names.addElement(pGrand, newAttr1);
			Element newAttr2 = createAttribute(root, createCleanString("hole", "TR_", ""), createCleanString("hole", "TR_",
					("_" + random.nextLong())), "0", "n", "set", "predefineddomain", "spatialdomain", "simplearea", "");
			theComplex.addElement(newAttr2);
			names.addElement(pGrand, newAttr2);

			attrgeom1 = createComplexAttribute(root, createCleanString(temp.getAttribute("name"), "", ""),
					temp.getAttribute("id"), takeAttributeMinCard(temp), takeAttributeMaxCard(temp),
					takeAttributeTypeCard(temp), theComplex);

			// Matching is by tag and the id saved before any edit, and replaceChild leaves the new
			// attribute where the old one stood among its siblings.
			list1 = ppGrand.getChildNodes();
			for (int j = 0; j < list1.getLength(); j++) {
				if (list1.item(j).getNodeType() == Node.ELEMENT_NODE) {
					elem1 = (Element) list1.item(j);
					if (elem1.getTagName().equals("attribute") && tempAttr.equals(elem1.getAttribute("id"))) {
						ppGrand.replaceChild(attrgeom1, elem1);
					}
				}
			}
			System.out.print("Applying rule S9 : ");
			System.out.println("Transformation of a simple area with holes into simple areas without holes");
			return true;
		}
		return false;
	}
}
