package mads.translatormodule.translator.rules.generalrules;

import mads.translatormodule.translator.rules.TransformRule;
import mads.translatormodule.translator.utils.nametable.NameTable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Add the id attribute with a string predefined domain, an cardinality 1 to 1 and and
 * integrity constraint type identifier.
 *
 * This rule is applied when the object has no identifier.
 *
 * You obtain a single identifier attribute for an object according to its induced identifier 
 * derived from the MADS schema.
 */
public final class TransformRuleG08a extends TransformRule
{

    public boolean applyTransformRule(Document doc, Element elem, 
                                      Node parent, NameTable nameTab)
    {
        // Applies only to an objecttype for which objectHasId returns false.
        if (elem.getTagName().equals("objecttype") && !objectHasId(elem))
        {
            // For object Person this adds attribute Id_Person with id Person.Id_Person,
            // cardinality 1..1 and a string basic domain. The identifier appended afterwards must
            // be given that same id string.
            System.out.println("Application de G08a");

            //Add the attribute to the object
            addAttributeToObject(doc,
                                 elem,
                                 createAttribute(doc, "Id_" + elem.getAttribute("name"),
                                             elem.getAttribute("name") + "." + 
                                             "Id_" + elem.getAttribute("name"),
                                             "1",
                                             "1",
                                             "",
                                             "predefineddomain",
                                             "basicdomain",
                                             "string",
                                             ""));
                        
            // Change the induced identifier for an adequate identifier
            elem.appendChild(createIdentifier(doc, elem.getAttribute("name") + "." + "Id_" + elem.getAttribute("name")));
            return true;
        }
        return false;
    }
}
