package mads.translatormodule.translator.rules.generalrules;

import mads.translatormodule.translator.rules.TransformRule;
import mads.translatormodule.translator.utils.nametable.NameTable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The child's attribute is removed.
 */
public final class TransformRuleG11 extends TransformRule
{
    public boolean applyTransformRule(Document doc, Element elem, 
                                      Node parent, NameTable nameTab)
    {
        // Handles redefines and overloads; refines is left to G10, which also adds an integrity
        // constraint. Here the redeclaration and its following attributeref siblings are only
        // deleted.
        if (!elem.getTagName().equals("redeclaration"))
          return false;

        // Check if the attribute redefines or overloads a parent atribute
        if ((!elem.getAttribute("type").equals("redefines")) &&
            (!elem.getAttribute("type").equals("overloads")))
          return false;
        // The elem node is the redeclaration one... The parent node is an attribute

        Element parent1 = (Element) elem.getParentNode();
        
        // remove all the attributeref. It is [1..*] but it is not allowed!
        Node attRef = elem.getNextSibling();
        boolean end = false;
        // The next sibling is read before each removal; comments are passed over and the loop
        // stops at the first element that is not an attributeref.
        while ((attRef != null) && (!end))
        {
          if (attRef.getNodeName().equals("attributeref"))
          {
             Node temp = attRef.getNextSibling();
             parent1.removeChild(attRef); // delete attributeref
             attRef = temp;
          }
          else if (attRef.getNodeType() != Node.ELEMENT_NODE)
             attRef = attRef.getNextSibling();
          else
             end = true;
        }
        parent1.removeChild(elem); // delete redeclaration

            
        System.out.println("Application de G11");
        System.out.println("Transformation of a redefined or overloaded attribute.");

        return true;
    }
}
