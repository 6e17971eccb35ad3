package mads.translatormodule.translator.rules.generalrules;

import mads.translatormodule.translator.rules.TransformRule;
import mads.translatormodule.translator.utils.nametable.NameTable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Transform an attribute of a complex type to an attribute with a structured domain.
 *
 * This rule is applied for one of the following cases:
 *   1. A domain of an object, relationship, or complex component attribute which is struc-
 *      tured (that is, it has its own component attributes). You must firstly create a user-
 *      defined domain with a unique name and a new ID. It is composed of component
 *      attributes. Secondly,  you must transfer component attributes that are already existing
 *      as children elements of a new structured domain. Finally, the original domain is replaced
 *      by a domainref with an idref that contains the ID of the user-defined domain.
 *   2. A complex attribute of an object or relationship. The complex attribute is transformed by
 *      creating a user-defined domain composed of component attributes of the complex attribute.
 *      The new user-defined domain have an automatically generated name based of its precedes
 *      generated, a complex attribute with as much component attributes as components attributes
 *      of the initial one. Finally, you need to add a reference to the domain in the new
 *      complex attribute with a domainref element.
 *
 * Note that this rule doesn't allow structured attribute declaration.
 */
public class TransformRuleG07 extends TransformRule
{
    /**
     * Returns true only when the document was changed. A componentattribute goes to doDomain; a
     * complexattribute is handled here; any other tag is left alone.
     */
    public boolean applyTransformRule(Document doc, Element elem, 
                                      Node parent, NameTable nameTab)
    {
         if (elem.getTagName().equals("componentattribute"))
         {
            if (doDomain(doc, elem, nameTab))
               return true;
         }
         else
         {
            /* Please bear in mind that this implements the second case of the rule*/
            if (!elem.getTagName().equals("complexattribute"))
              return false;

            // Avoid to copy all the complex attribute
            Element parent1 = (Element) elem.getParentNode();
            // Only a complexattribute directly inside an attributedeclaration of an attribute is
            // transformed; that attribute, parent2, gives the domain its base name.
            if (!parent1.getTagName().equals("attributedeclaration"))
              return false;
            Element parent2 = (Element) parent1.getParentNode();
            if (!parent2.getTagName().equals("attribute"))
              return false;

            //We cannot take complex containing complex for the moment
            NodeList attrList = elem.getElementsByTagName("attribute");
            if (attrList.getLength() == 0)
              throw new RuntimeException("Unsupported operation in G07: no attribute in complex definiton");
            // The search covers all descendants, so a complexattribute at any depth makes the rule
            // return false with nothing changed.
            for (int i = 0; i < attrList.getLength(); i++)
            {
               Element attr = (Element) attrList.item(i);
               NodeList list = attr.getElementsByTagName("attributedeclaration");
               if (list.getLength() == 0)
                   throw new RuntimeException("Unsupported operation in G07: no attribute declaration");
               Element attrDecl = (Element) list.item(0);
               NodeList list2 = attrDecl.getElementsByTagName("complexattribute");
               if (list2.getLength() != 0)
                  return false;
            }
            // Name of the userdef domain is composed of tree or two parts
            // (schema or object or relation, attribute name and complex attribute name and number
            String name = parent2.getAttribute("name");
            Element parent3 = parent2;
            boolean end = false;
            // Prefixes each attribute ancestor and stops at the first objecttype or
            // relationshiptype. For address inside contact of object Person, name becomes
            // Person_contact_address before cleaning.
            while (!end)
            {
               // making the name
               parent3 = (Element) parent3.getParentNode();
               if (parent3.getTagName().equals("attribute"))
                  name = parent3.getAttribute("name") +"_"+ name;
               if (parent3.getTagName().equals("objecttype") || 
                   parent3.getTagName().equals("relationshiptype")) 
               {
                     name = parent3.getAttribute("name") +"_"+ name;
                     end = true;
               }
            }
            name = createCleanString(name, "TR_D", "");

            // create domain
            Element domain = doc.createElement("userdefdomain");
            domain.setAttribute("name", name);
            // The id is the cleaned name plus an underscore and a random long; the domainref below
            // points to it.
            domain.setAttribute("id", createCleanString(name,"",
                                                        "_" + random.nextLong()));
            nameTab.addElement(parent2, domain);
                      
            Element strucDom = doc.createElement("structureddomain");
            domain.appendChild(strucDom);
          
            // add component for existing complex attribute
            for (int i = 0; i < attrList.getLength(); i++)
            {
               Element attr = (Element) attrList.item(i);
               Element compAttr = doc.createElement("componentattribute");
               compAttr.setAttribute("name", createCleanString(attr.getAttribute("name"),"",""));
               compAttr.setAttribute("id", attr.getAttribute("id"));
               NodeList list = attr.getElementsByTagName("attributedeclaration");
               Element attrDecl = (Element) list.item(0);
               Node child = attrDecl.getFirstChild();
               while (child != null)
               {
                  compAttr.appendChild(child.cloneNode(true));
                  if (child.getNodeType() == Node.ELEMENT_NODE && ((Element) child).getTagName().equals("rstampref"))
                     // If a rstampref, we need to copy and add the derivation rule and also delete rstampref
                     throw new RuntimeException("Unsupported operation in G07: rstampref element");
                  child = child.getNextSibling();
               }
               strucDom.appendChild(compAttr);
            }

            // add a ref to a the new domain in the replaced complex attribute
            Element domRef = doc.createElement("domainref");
            domRef.setAttribute("idref",domain.getAttribute("id"));
            parent1.replaceChild(domRef, elem);

            //Put the domain at the top of xml tree
            Element schema= doc.getDocumentElement();
            // The first objecttype in document order must be a direct child of the document
            // element; with none, the domain is appended at the end.
            Element obj = (Element) (schema.getElementsByTagName("objecttype")).item(0);
            schema.insertBefore(domain,obj);
            
            System.out.println("Applying rule G07 on an object or a relation");

            return true;
         } // fin du type
         
       
        return false; // fin de tout
    } // fin de la methode

   /**
    * This methode transform a AND domain for an object, relation, or component attribute to
    * a structured domain.
    * @param doc The XML file as a DOM document
    * @param elem The element to analyse.
    * @param nameTab The current name table.
    * @return True if the rule was applied, else return false.
    */
    private boolean doDomain(Document doc, Element elem, NameTable nameTab)
    {
        // A componentattribute without nested components returns false and stays as it is.
        NodeList attrList = elem.getElementsByTagName("componentattribute");  
        if (attrList.getLength() == 0)
          return false;

        // create domain object
        Element domain = doc.createElement("userdefdomain");
        domain.setAttribute("name", createCleanString(elem.getAttribute("name"),"TR_D",""));
        domain.setAttribute("id", createCleanString(domain.getAttribute("name"),"",
                                                    "." + random.nextLong()));
        nameTab.addElement(elem, domain);

          
        // add a ref to a the new domain
        Element domRef = doc.createElement("domainref");
        domRef.setAttribute("idref", domain.getAttribute("id"));
        elem.appendChild(domRef);
          
        Element strucDom = doc.createElement("structureddomain");
        domain.appendChild(strucDom);

        // The list is live and holds nested matches too: each appendChild moves the first match
        // out of elem with the components nested in it, so item(0) is always the next direct one.
        while (attrList.getLength() != 0)
           strucDom.appendChild(attrList.item(0));
          
        //Put the domain at the top of xml tree
        Element schema= doc.getDocumentElement();
        // This case puts the domain first in the document element, not before the first
        // objecttype.
        schema.insertBefore(domain, schema.getFirstChild());
          
        System.out.println("Applying rule G07 for a domain");

        return true;
    }
}
