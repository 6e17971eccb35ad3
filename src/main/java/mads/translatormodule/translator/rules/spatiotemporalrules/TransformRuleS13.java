/*
 * Replaces an "orientedline" spatial domain with a plain "line" one and records the lost
 * orientation as an integrity constraint that names the owning attribute. It applies only when n
 * is a spatialdomain element whose grandParent is an "attributedeclaration"; the attribute whose
 * name and id feed the constraint is grandParent's parent.
 */
package mads.translatormodule.translator.rules.spatiotemporalrules;

import mads.translatormodule.translator.rules.TransformRule;
import mads.translatormodule.translator.utils.nametable.NameTable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class TransformRuleS13 extends TransformRule {
	public boolean applyTransformRule(Document root, Element n, Node grandParent, NameTable names) {
		if (n.getTagName().equals("spatialdomain") && n.getAttribute("type").equals("orientedline")) {
			Element att, ic, parent, schema;
			String icText;
			if (!((Element) grandParent).getTagName().equals("attributedeclaration")) {
				return false;
			}
			att = (Element) grandParent.getParentNode();

			parent = (Element) n.getParentNode();
			schema = root.getDocumentElement();
			// The new element carries only a type attribute and is appended last, so children or
			// other attributes of the old spatialdomain are not kept.
			parent.removeChild(n);
			Element elm = root.createElement("spatialdomain");
			elm.setAttribute("type", "line");
			parent.appendChild(elm);
			icText = "Insert into OrientedLine (O/Rtype : object /relation , attributeName : "
					+ att.getAttribute("name") + ")";
			ic = createTextElement(root, schema, "integrityconstraint", icText);
			ic.setAttribute("name", "Generation of a new occurence in the metha schema");
			ic.setAttribute("referto", att.getAttribute("id"));
			schema.appendChild(ic);
			System.out.print("Applying rule S13 : ");
			System.out.println("Transformation of an oriented line into line");
			return true;
		}
		return false;
	}
}
