package mads.translatormodule.translator.rules.generalrules;

import mads.translatormodule.translator.rules.TransformRule;
import mads.translatormodule.translator.utils.nametable.NameTable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Add the TR_id attribute with an integer predefined domain and a cardinality 1 to 1
 * to an object without identifier, and one integrity constraint of type identifier.
 * The TR_Did user-defined domain is created if it doesn't exist yet.
 *
 * This rule is applied when the object has no identifier and no TR_id attribute.
 *
 * You obtain a single identifier attribute for an object according to its induced identifier
 * derived from the MADS schema.
 */
public final class TransformRuleG08b extends TransformRule
{
    public boolean applyTransformRule(Document doc, Element elem, 
                                      Node parent, NameTable nameTab)
    {
        if (!elem.getTagName().equals("objecttype"))
          return false; 
        // Both searches cover all descendants, so an identifier or a TR_id attribute anywhere
        // inside the object, even in a nested attribute, prevents the rule.
        Element iden = (Element) (elem.getElementsByTagName("identifier")).item(0);        

        if (iden != null) // An identifier, attribute or integrity constraint
          return false; 

        // Look if the TR_id attribute is already in object
        NodeList attrList = elem.getElementsByTagName("attribute");
        for (int i = 0; i < attrList.getLength(); i++)
        {
           Element attr = (Element)attrList.item(i);
           // This compares with the literal TR_id, while the attribute added below is named by
           // createCleanString("id","TR_",""); the guard only stops repeats when those agree.
           if (attr.getAttribute("name").equals("TR_id"))
             return false;       
        }

        // The object's parent is taken as the schema. The TR_Did domain is shared by all objects
        // in it and created only when none is found by name.
        Element schema = (Element) elem.getParentNode();
        String id = ""; // id of domain TR_Did
        // Find the TR_Did domain
        NodeList domList = schema.getElementsByTagName("userdefdomain");
        boolean create = true; // TR_Did != null
        //Verify if an uderdefdomain TR_Did exist
        for (int i = 0; i< domList.getLength(); i++)
        {
            Element dom = (Element) domList.item(i);
            if (dom.getAttribute("name").equals("TR_Did"))
            {
                //Its id
                id = dom.getAttribute("id");
                create = false;
            }
        }

        if (create) // TR_Did domain doesn't exist, create it
        {
           // Get the idcode and idvalue according to the
           // java.util.Random method nextLong()
           id = createCleanString("id", "TR_D", "_" + random.nextLong());

           // create the integer user-defined domain whith predefined domain
           Element dom = doc.createElement("userdefdomain");
           // Later objects find this domain by the literal name TR_Did, so reuse depends on the
           // name built here matching it.
           dom.setAttribute("name", createCleanString( "id", "TR_D", ""));
           dom.setAttribute("id", id);
           nameTab.addElement("G08 Rule", dom);
           Element strDom = doc.createElement("structureddomain");
           dom.appendChild(strDom);
           Element compAttr = doc.createElement("componentattribute");
           compAttr.setAttribute("name", createCleanString("value","TR_",""));
           compAttr.setAttribute("id", createCleanString("id.value","TR_D", "_" + random.nextLong()));
           strDom.appendChild(compAttr);

           Element card = createCardinality(doc, "1", "1", "");
           compAttr.appendChild(card);
           Element preDomain = createPredefinedDomain(doc, "basicdomain", "integer");
           compAttr.appendChild(preDomain);

           //Put TR_Did domain before of the first object
           NodeList objList = schema.getElementsByTagName("objecttype");
           Element obj = (Element) objList.item(0);
           // The first objecttype must be a direct child of schema; elem itself is an objecttype,
           // so the list is never empty.
           schema.insertBefore(dom, obj);
       }

       //Add the TR_id attribute to the object
       Element newAttr = doc.createElement("attribute");
       newAttr.setAttribute("name", createCleanString("id","TR_","") );
       newAttr.setAttribute("id", createCleanString(elem.getAttribute("name") + "." +
                                                  newAttr.getAttribute("name"), "",
                                                  "_" + random.nextLong()));
       nameTab.addElement(elem.getAttribute("name") + " G08 Rule", newAttr);
       Element attrDecl = doc.createElement("attributedeclaration");
       newAttr.appendChild(attrDecl);
       Element card = createCardinality(doc, "1", "1", "");
       attrDecl.appendChild(card);
       Element domRef = doc.createElement("domainref");
       domRef.setAttribute("idref", id);
       attrDecl.appendChild(domRef); 
 
       if (attrList.getLength() != 0) // object have some attribute
       {
          Element attr = (Element) attrList.item(0);
          // attrList is in document order, so the new attribute goes immediately before the first
          // attribute found, as a sibling under that attribute's parent.
          attr.getParentNode().insertBefore(newAttr, attr); //make it first in the list
       }
       else
       {
          // If no attribute, we must add this behind the typeproperties list and before all method
          // If the object has no typeproperties, this test is an error...
          NodeList typeProList = elem.getElementsByTagName("typeproperties");
          Element typePro = (Element) typeProList.item(0);
          // looking for existing methods
          NodeList methList = typePro.getElementsByTagName("method");
          if (methList.getLength() == 0) // No method in typeproperties
             typePro.appendChild(newAttr);
          else
          {
             Element meth = (Element) methList.item(0); // the list is not changed during insertion
             typePro.insertBefore(newAttr, meth);
          }
       }

       // Change the induced identifier for an adequate identifier
       Element iden2 = createIdentifier(doc, newAttr.getAttribute("id"));
       elem.appendChild(iden2);
      
       System.out.print("Applying rule G8b: ");
       System.out.println("Creation of id attribute.");

       return true;
    }
}
