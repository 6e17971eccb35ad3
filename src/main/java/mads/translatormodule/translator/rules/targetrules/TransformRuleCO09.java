/*
 * Deletes any "integrityconstraint" element passed in from its parent and returns true; any other
 * element stays and false is returned.
 */
package mads.translatormodule.translator.rules.targetrules;

import mads.translatormodule.translator.rules.TransformRule;
import mads.translatormodule.translator.utils.nametable.NameTable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TransformRuleCO09
extends TransformRule {

  public TransformRuleCO09() {
  }

  public boolean applyTransformRule(Document document,
                                    org.w3c.dom.Element element,
                                    org.w3c.dom.Node parent, NameTable table) {

    if (element.getTagName().equals("integrityconstraint")) {
      // The parent is cast to Element, so the constraint must sit inside another element.
      org.w3c.dom.Element parentelm = (Element) element.getParentNode();
      parentelm.removeChild(element);
    }
    else
      return false;

    return true;
  }
}
