/*
 * Turns a synchronization relationship into an association plus a textual integrity constraint.
 * The synchrorel's first two roles give the linked object types. An association built from the
 * synchrorel replaces it under its parent, and a constraint naming both objects is added under the
 * document element.
 */
package mads.translatormodule.translator.rules.spatiotemporalrules;

import mads.translatormodule.translator.rules.TransformRule;
import mads.translatormodule.translator.utils.nametable.NameTable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Rule T11	new association + constraint
 */
public final class TransformRuleT11 extends TransformRule {

public boolean applyTransformRule(Document root, Element n, Node grandParent, NameTable names) {
	if (n.getTagName().equals("synchrorel")) {
		Element parentTypeRel = (Element) n.getParentNode();
		Element parentRel = (Element) parentTypeRel.getParentNode();
		// At least two role elements are needed, each with an objectref; otherwise item returns
		// null and the casts below fail.
		NodeList nl = n.getElementsByTagName("role");
		Element e = (Element) nl.item(0);
		String s1 = ((Element) e.getElementsByTagName("objectref").item(0)).getAttribute("idref");
		e = (Element) nl.item(1);
		String s2 = ((Element) e.getElementsByTagName("objectref").item(0)).getAttribute("idref");
		String s = n.getAttribute("type");
		Element assoc = transformRelationToAssociation(root, n, "synchrorel");
		// Example: relationship Meets linking Road and Bridge with type during gives "For each
		// instance of Meets, the lifespans of the linked instances of Road and Bridge must verify
		// the during predicate".
		String icText = "For each instance of " + parentRel.getAttribute("name") +
										", the lifespans of the linked instances of " +
										getObjectByRef(root, s1).getAttribute("name") + " and " +
										getObjectByRef(root, s2).getAttribute("name") +
										" must verify the " + s + " predicate";
		Element ic = createTextElement(root, root.getDocumentElement(), "integrityconstraint", icText);
		ic.setAttribute("name", "synchronization relationship");
		ic.setAttribute("referto", getObjectByRef(root, s1).getAttribute("id") + " " + 
										getObjectByRef(root, s2).getAttribute("id"));
		parentTypeRel.removeChild(n);
		parentTypeRel.appendChild(assoc);
		System.out.println("Applying de T11");
		return true;
	}
	else {
		return false;		
	}
}

}
