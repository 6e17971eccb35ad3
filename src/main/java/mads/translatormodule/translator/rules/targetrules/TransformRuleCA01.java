/*
 * Drops the correspondancetable element (tag spelled as matched) from its parent, and returns
 * false for any other element.
 */
package mads.translatormodule.translator.rules.targetrules;

import mads.translatormodule.translator.rules.TransformRule;
import mads.translatormodule.translator.utils.nametable.NameTable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
	Delete Correspondence Table
*/
public final class TransformRuleCA01 extends TransformRule {
	
public boolean applyTransformRule(Document root, Element n, Node grandParent, NameTable names) {
	if (!n.getTagName().equals("correspondancetable")) {
		return false;
	}
	System.out.println("application de CA01");
	Element parent = (Element) n.getParentNode();
	parent.removeChild(n);
	return true;
}

}
