package mads.translatormodule.translator.rules.generalrules;

import mads.translatormodule.translator.rules.TransformRule;
import mads.translatormodule.translator.utils.nametable.NameTable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Transform a referenced-dependent to an object.
 *
 * This rule is applied when this referenced-dependent is part of a dependence relationship.
 * The original referenced dependent becomes an object.
 * The new object has the same name and id as the dependence relationship REL.
 * The attributes of the object are all the attributes of the relationship, plus an attribute REL_A_ref,
 * for each object A involved in the dependence relationship. The attribute is suffixed with _ref.
 */
public final class TransformRuleG12a extends TransformRule
{
    public boolean applyTransformRule(Document doc, Element elem, 
                                      Node parent, NameTable nameTab)
    {
        if ((elem.getTagName().equals("association"))
            &&
            (choiceRule12or13(elem) == rule12))
        {
            System.out.println("Application de G12a");

            // The association is expected two levels under the relationship, whose parent is the
            // schema that receives the new object.
            Element parentRel = (Element)elem.getParentNode().getParentNode();
            Element parentSchema = (Element)parentRel.getParentNode();
            
            Element newObject = doc.createElement("objecttype");
            newObject.setAttribute("name",parentRel.getAttribute("name"));
            // The object takes the relationship's id, so references to that id now reach the
            // object; the relationship is removed below, leaving one element with the id.
            newObject.setAttribute("id",parentRel.getAttribute("id"));
            Element typeP = doc.createElement("typeproperties");
            newObject.appendChild(typeP);

            NodeList list = elem.getChildNodes();
            for (int i = 0; i < list.getLength(); i++)
            {
               if (list.item(i).getNodeType() == Node.ELEMENT_NODE)
               {
                  Element child = (Element)list.item(i);
                  if (child.getTagName().equals("role"))
                  {
                     // A role whose reference names no objecttype gets no _ref attribute. For
                     // relationship Owns and object Car the attribute is Owns_Car_ref.
                     Element obj = pointElementForName(parentSchema, "objecttype", takeRoleAttrRef(child));
                     if (obj != null)
                     {
                        takeCardElementToRole(child);
                        //Add an attribute
                        Element attr = createAttributeTypeRef(doc, 
                          parentRel.getAttribute("name") + "_" +  obj.getAttribute("name") + "_ref",
                          parentRel.getAttribute("name") + "." +  takeRoleAttrRef(child) + "_ref",
                          "1", "1", "", takeRoleAttrRef(child));
                          typeP.appendChild(attr);
                     }
                     // Add attributes from relationship to new object
                     addAttributeRelationShipToObject(doc, parentRel, newObject);
                  }
               }
            }
            parentSchema.removeChild(parentRel);
            // Put the new object in the schema. 
            //With the GUI, there are always an objectType in the schema
            Element schema = doc.getDocumentElement();
            NodeList objList = schema.getElementsByTagName("objecttype");
            Element obj = (Element) objList.item(0);
            // The first objecttype is searched after the relationship is removed. It must be a
            // direct child of parentSchema; with none, the object is appended at the end.
            parentSchema.insertBefore(newObject, obj);

            return true;
        }
        return false;
    }
}
