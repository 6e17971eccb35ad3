/*
 * Folds a binary association that choiceRule12or13 assigns to rule 13 into one of its objects as a
 * single reference attribute, then drops the relationship from the schema. The role picked as the
 * minimum side gives the object that receives the attribute; the other role gives the object it
 * references.
 */
package mads.translatormodule.translator.rules.generalrules;

import mads.translatormodule.translator.rules.TransformRule;
import mads.translatormodule.translator.utils.nametable.NameTable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class TransformRuleG13a extends TransformRule {
	public boolean applyTransformRule(Document root, Element n, Node grandParent, NameTable names) {
		// Applies only when choiceRule12or13 picks rule13 for this association.
		if (n.getTagName().equals("association")
				&& choiceRule12or13(n) == rule13) {
			System.out.println("Application de G13a");
			Element parentRel = (Element) n.getParentNode().getParentNode();
			Element parentSchema = (Element) parentRel.getParentNode();

			Element mincard = null;
			Element maxcard = null;
			Element e1, e2;
			String min1, max1;
			boolean trouve = false;

			NodeList list = n.getElementsByTagName("role");
			// When association11_01 accepts n, e1 is the minimum side only if its role is 1..1;
			// otherwise e1 is the minimum side whenever its maximum is "1". Example: e1 0..1 and
			// e2 0..n outside the 11_01 case make e1 the minimum side.
			if (list.getLength() == 2) { // relation binaire
				e1 = (Element) list.item(0);
				max1 = takeMaxCard(takeCardElementToRole(e1));
				min1 = takeRoleMinCard(e1);
				e2 = (Element) list.item(1);
				takeMaxCard(e2);
				takeMinCard(e2);
				if (association11_01(n)) {
					if (max1.equals("1") && min1.equals("1")) {
						mincard = e1;
						maxcard = e2;
					} else {
						mincard = e2;
						maxcard = e1;
					}
				} else {
					if (max1.equals("1")) {
						mincard = e1;
						maxcard = e2;
					} else {
						mincard = e2;
						maxcard = e1;
					}
				}
			}

			Element obj = pointElementForName(parentSchema, "objecttype",
					takeRoleAttrRef(mincard));
			
			Element objMax = pointElementForName(parentSchema, "objecttype",
					takeRoleAttrRef(maxcard));

			// Si les parametres de la fonction ne sont pas nuls
			if (obj != null && mincard != null && maxcard != null) {
				// The attribute's cardinality runs from the minimum role's minimum cardinality to
				// "1", and its target is the maximum role's reference.
				addAttributeToObject(root, obj, createAttributeTypeRef(root,
						parentRel.getAttribute("name") + "_"
								+ objMax.getAttribute("name") + "_ref", obj
								.getAttribute("name")
								+ "." + parentRel.getAttribute("name") + "_ref", takeRoleMinCard(
								mincard), "1", "", takeRoleAttrRef(maxcard)));

				// The relationship is removed below whether or not this branch runs.
				addAttributeRelationShipToObject(root, parentRel, obj);
			}

			// suppression dans le schema de l'objecttype procedant de la
			// relationship
			parentSchema.removeChild(parentRel);
			return true;
		}
		return false;
	}

}
