package mads.translatormodule.translator.rules.generalrules;

import mads.translatormodule.translator.rules.TransformRule;
import mads.translatormodule.translator.utils.nametable.NameTable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The attribute of the child which refines an attribute of the parent is changed by an integrity constraint.
 */
public final class TransformRuleG10 extends TransformRule
{
    public boolean applyTransformRule(Document doc, Element elem, 
                                      Node parent, NameTable nameTab)
    {
        // Only a redeclaration of type refines is handled here; redefines and overloads go to G11.
        if (!elem.getTagName().equals("redeclaration"))
          return false;

        // Check if the attribute refines a parent attribute
        if (!elem.getAttribute("type").equals("refines"))
          return false;
        // The elem node is the redeclaration one... The parent node is an attribute

        Element parent1 = (Element) elem.getParentNode();
        
        // remove all the attributeref. Is [1..*] but it is not allowed!
        Node attRef = elem.getNextSibling();
        boolean end = false;
        // Removes the run of attributeref siblings directly after the redeclaration, passing over
        // comments and stopping at the first other element. The next sibling is saved first,
        // since a removed node has no siblings.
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

        // For attribute age the constraint is named "Refined attribute age" and refers to that
        // attribute's id.
        String icText = "The value of attribute " + parent1.getAttribute("name") +
                         " must be equal to the value of attribute in supertype.";
        Element ic = createTextElement(doc, doc.getDocumentElement(), "integrityconstraint", icText);
        ic.setAttribute("name", "Refined attribute " + parent1.getAttribute("name"));
        ic.setAttribute("referto",parent1.getAttribute("id"));
            
        System.out.print("Application de G10: ");
        System.out.println("Transformation of a redefined or overloaded attribute.");

        return true;
    }
}
