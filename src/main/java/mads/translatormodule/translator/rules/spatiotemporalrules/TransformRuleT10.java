/*
 * Rewrites an attribute whose temporal domain is an instant set. The rule fires when the current
 * element is a temporaldomain of type instantset and the parent of grandParent is an attribute. It
 * then adds under grandParent a complexattribute holding one generated 0..n list-of-instants
 * attribute, and removes the wrapper of the old domain.
 */
package mads.translatormodule.translator.rules.spatiotemporalrules;

import mads.translatormodule.translator.rules.TransformRule;
import mads.translatormodule.translator.utils.nametable.NameTable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Rule T10:	An instantset temporal domain of an attribute is replaced by a complex attribute
 *				holding a list (0..n) of instants
 */
public final class TransformRuleT10 extends TransformRule {
	
public boolean applyTransformRule(Document root, Element n, Node grandParent, NameTable names) {
	if (!n.getTagName().equals("temporaldomain") || !n.getAttribute("type").equals("instantset"))
		return false;
		
	Element pGrand = (Element) grandParent.getParentNode();
	if (!pGrand.getTagName().equals("attribute")) {
		return false;
	}
	String idBase = pGrand.getAttribute("name");

	Element complex = root.createElement("complexattribute");
	// The id joins the owning attribute's name with ".instant_" and a random long, so each
	// application draws a fresh id.
	Element attr1 = createAttribute(root, createCleanString("instant", "TR_", ""), 
										 	  createCleanString(idBase, "TR_", ".instant_" + random.nextLong()),
											  "0", "n", "list", "predefineddomain", "temporaldomain", "instant", "");
	complex.appendChild(attr1);
	names.addElement(pGrand, attr1);
  grandParent.appendChild(complex);
	grandParent.removeChild(n.getParentNode());
  
  System.out.println("Applying rule T10");
  return true;
}

}
