/*
 * Builds and inspects the elements of a DOM schema document for transformation rules that rewrite
 * that document. Subclasses implement applyTransformRule and call the protected helpers here. One
 * group of helpers creates detached subtrees through the given Document: attributes with their
 * declaration and cardinality, predefined or referenced domains, roles, associations and
 * identifiers. The other group reads tags, cardinalities and references to choose which variant of
 * a rule applies. The readers check the element's tag first and return a default ("" or null, a
 * "simple" or "N" answer, or rule12) when it does not match. The only shared state is the MyRandom
 * instance, which createRole uses to build role ids.
 */
package mads.translatormodule.translator.rules;

import java.util.Vector;

import mads.translatormodule.translator.utils.MyRandom;
import mads.translatormodule.translator.utils.nametable.NameTable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Base class for one schema rewrite. A subclass decides in applyTransformRule whether it applies
 * and, if so, edits the document in place.
 */
abstract public class TransformRule {

	/**
	 * Random source used only by createRole, where its values make generated role ids differ from
	 * each other.
	 */
	protected MyRandom random;

    public static final String NAME_PREFIX = "TR_";

    /**
     * Each rule instance gets its own random source, so role ids from different rules never share
     * a generator.
     */
    public TransformRule() {
    	random = new MyRandom();
    }
    
    /**
     * verify a rule and the document must be changed to reflect the application of the rule.
     * @param document Document
     * @param astnode Element
     * @param source Node
     * @param nametable NameTable
     */
    abstract public boolean applyTransformRule(Document document,Element astnode,Node source,NameTable nametable);

    protected Element createAttribute(Document document,String name,String id,String card1,String card2,String typeCard,String typeDomain,String domainName,String domain ,String refDomain)
    {
      // Builds attribute/attributedeclaration and then fills the declaration with a cardinality
      // and an optional type.
      Element attr=document.createElement("attribute");
      attr.setAttribute("name",name);
      attr.setAttribute("id" ,id);
      Element declaration = document.createElement("attributedeclaration");
      attr.appendChild(declaration);
      // When both cardinality bounds are empty, the attribute is returned with an empty
      // declaration that holds no cardinality and no type.
      if (card1.equals("")&& card2.equals("")) return attr;
      Element card=createCardinality(document,card1,card2,typeCard);
      declaration.appendChild(card);
      // domainName is passed on as the domain family (basicdomain, spatialdomain, temporaldomain)
      // and domain as the concrete type. If typeDomain is neither "predefineddomain" nor
      // "domainref", the declaration holds only the cardinality.
      if (typeDomain.equals("predefineddomain")) {
        Element typeD=createPredefinedDomain(document,domainName,domain);
        declaration.appendChild(typeD);
      }
      if (typeDomain.equals("domainref")) {
        Element typeD=createDomainRef(document,refDomain);
        declaration.appendChild(typeD);
      }
      return attr;
    }

    protected Element createAttributeByType(Document document,String name,String id,String card1,String card2,String typeCard,Element type)
    {
      // Any other tag returns null before anything is created. The given type is appended as it
      // is, so if it already has a parent, appendChild moves it under the new declaration.
      if (!type.getTagName().equals("domainref") && !type.getTagName().equals("predefineddomain") &&
        !type.getTagName().equals("complexattribute")) return null;

      Element attr=document.createElement("attribute");
      attr.setAttribute("name",name);
      attr.setAttribute("id" ,id);
      Element declaration = document.createElement("attributedeclaration");
      attr.appendChild(declaration);
      Element card=createCardinality(document,card1,card2,typeCard);
      declaration.appendChild(card);
      declaration.appendChild(type);
      return attr;
    }

    protected Element createPredefinedDomain(Document document,String typeDomain,String domain)
    {
      // The wrapper is always returned. A family and type pair outside the accepted lists yields
      // an empty predefineddomain. For example, ("spatialdomain","point") gives
      // predefineddomain/spatialdomain[type=point], while ("basicdomain","date") gives an empty
      // predefineddomain.
      Element domainType=document.createElement("predefineddomain");
      if (typeDomain.equals("basicdomain")&&
        (domain.equals("real")||domain.equals("integer")||domain.equals("string")||domain.equals("boolean"))){
        Element basic=document.createElement("basicdomain");
        basic.setAttribute("type",domain);
        domainType.appendChild(basic);
      }
      if (typeDomain.equals("spatialdomain")&&
        (domain.equals("point")||
        domain.equals("line")||
        domain.equals("orientedline")||
        domain.equals("geo")||
        domain.equals("simplegeo")||
        domain.equals("complexgeo")||
        domain.equals("simplearea")||
        domain.equals("multipoint")||
        domain.equals("multiline")||
        domain.equals("multiorientedline")||
        domain.equals("complexarea")||
        domain.equals("area")
        )){
        Element space=document.createElement("spatialdomain");
        space.setAttribute("type",domain);
        domainType.appendChild(space);
      }
      if (typeDomain.equals("temporaldomain")&&
        (domain.equals("instant")||
        domain.equals("interval")||
        domain.equals("instantset")||
        domain.equals("intervalset")||
        domain.equals("simpletime")||
        domain.equals("complextime")||
        domain.equals("temporal")
        )){
        Element temp=document.createElement("temporaldomain");
        temp.setAttribute("type",domain);
        domainType.appendChild(temp);
      }
      return domainType;
    }

    protected Element createComplexAttributedomain(Document document,String name,String card1,String card2,
      String typeCard,Vector listAttr)
    {
      // Builds attributedomain with a name, a cardinality and a complexattribute holding the given
      // elements. Unlike createComplexAttribute, it has no id and no declaration wrapper.
      Element attr=document.createElement("attributedomain");
      attr.setAttribute("name",name);
      Element card=createCardinality(document,card1,card2,typeCard);
      attr.appendChild(card);
      Element attrcomplex=document.createElement("complexattribute");
      for (int k=0;k<listAttr.size();k++) {
        Element attr1=(Element)listAttr.elementAt(k);
        // The tag tested is that of the new element, which is always "attributedomain", so every
        // element of listAttr is appended. appendChild moves each one out of any parent it had.
        if (attr.getTagName().equals("attributedomain")) attrcomplex.appendChild(attr1);
      }
      attr.appendChild(attrcomplex);
      return attr;
    }

    protected Element createComplexAttribute(Document document,String name,String id,String card1,String card2,
      String typeCard,Vector listAttr)
    {
      // The layout is attribute[name,id]/attributedeclaration/(cardinality,
      // complexattribute/listed attributes), the same as createAttribute but with a nested complex
      // type.
      Element attr=document.createElement("attribute");
      attr.setAttribute("name",name);
      attr.setAttribute("id",id);
      Element declaration=document.createElement("attributedeclaration");
      attr.appendChild(declaration);
      Element card=createCardinality(document,card1,card2,typeCard);
      declaration.appendChild(card);
      Element attrcomplex=document.createElement("complexattribute");
      for (int k=0;k<listAttr.size();k++) {
        Element attr1=(Element)listAttr.elementAt(k);
        // The tag of the new element is always "attribute", so each element of listAttr is moved
        // under complexattribute in list order.
        if (attr.getTagName().equals("attribute")) attrcomplex.appendChild(attr1);
      }
      declaration.appendChild(attrcomplex);
      return attr;
    }

    protected Element createDomainRef(Document document,String refDomain)
    {
      // Produces domainref[idref]. Nothing here checks that a userdefdomain with that id exists;
      // getDomainByRef can resolve it.
      Element domainRef=document.createElement("domainref");
      domainRef.setAttribute("idref",refDomain);
      return domainRef;
    }

    protected Element createAttributeTypeRef(Document document,String name,String id,String card1,String card2,String typeCard,String nameObject)
    {
      // Builds an attribute whose type refers to an object type:
      // attributedeclaration/(cardinality, refattribute/objectref[idref=nameObject]).
      Element attr=document.createElement("attribute");
      attr.setAttribute("name",name);
      attr.setAttribute("id",id);
      Element declaration = document.createElement("attributedeclaration");
      attr.appendChild(declaration);
      Element card=createCardinality(document,card1,card2,typeCard);
      declaration.appendChild(card);
      Element domainRef=document.createElement("refattribute");
      Element objRef=document.createElement("objectref");
      objRef.setAttribute("idref",nameObject);
      domainRef.appendChild(objRef);
      declaration.appendChild(domainRef);
      return attr;
    }

    protected Element createCardinality(Document document,String card1,String card2,String typeCard)
    {
      Element card;
      // Both branches create the same element. The type attribute is set only for a non-empty
      // typeCard.
      if (typeCard.equals("")) card=document.createElement("cardinality");
      else {
        card=document.createElement("cardinality");
        card.setAttribute("type",typeCard);
      }

      // min and max always get a value attribute, even an empty one. takeMinCard and takeMaxCard
      // read these values back.
      Element min=document.createElement("min");
      min.setAttribute("value",card1);
      Element max=document.createElement("max");
      max.setAttribute("value",card2);
      card.appendChild(min);
      card.appendChild(max);
      return card;
    }

    protected Element createIdentifier(Document document,String nameObj,String nameAttr)
    {
      // Builds identifier/attributereference/(typeref/objectref[idref=nameObj],
      // attributeref[idref=nameAttr]), which points at an attribute of a named object type. The
      // overload further down omits the typeref part.
      Element newkey=document.createElement("identifier");
      Element newattref=document.createElement("attributereference");
      Element newtyperef=document.createElement("typeref");
      Element newtobjref=document.createElement("objectref");
      newtobjref.setAttribute("idref",nameObj);
      newtyperef.appendChild(newtobjref);
      Element newatref=document.createElement("attributeref");
      newatref.setAttribute("idref",nameAttr);
      newattref.appendChild(newtyperef);
      newattref.appendChild(newatref);
      newkey.appendChild(newattref);
      return newkey;
    }

    protected Element createRole(Document document,Element relation,String card1,String card2,String typeCard,String refObject)
    {
      Element role=document.createElement("role");
      // Role id = relation name + "." + refObject + "_" + random long, cleaned by
      // createCleanString. For example, name "owns house", object "Person" and value 42 give
      // "owns_house.Person_42". With an empty relation name the leading dot is dropped, giving
      // "Person_42". The random part lets two roles of the same relation on the same object get
      // different ids.
      String id=createCleanString(relation.getAttribute("name"),"",
    		  new StringBuffer(".").append(refObject).append("_").append(random.nextLong()).toString());
      role.setAttribute("id",id);
      Element card=createCardinality(document,card1,card2,typeCard);
      role.appendChild(card);
      Element objRef=document.createElement("objectref");
      objRef.setAttribute("idref",refObject);
      role.appendChild(objRef);
      return role;
    }
    protected Element createAssociation(Document document,String name,String Id,String entite1,String card11,String card12,String typeCard1,String entite2,String card21,String card22,String typeCard2)
    {
      // The name attribute is set before createRole runs because both role ids are derived from
      // it. Creating the roles first would give them ids with no relation name.
      Element newRelationship=document.createElement("relationshiptype");
      newRelationship.setAttribute("name",name);
      newRelationship.setAttribute("id",Id);
      Element relationType=document.createElement("relationtype");
      newRelationship.appendChild(relationType);
      Element assoc=document.createElement("association");
      // Role order is preserved: role1 refers to entite1 and role2 to entite2, each with its own
      // cardinality.
      Element role1=createRole(document,newRelationship,card11,card12,typeCard1,entite1);
      assoc.appendChild(role1);
      Element role2=createRole(document,newRelationship,card21,card22,typeCard2,entite2);
      assoc.appendChild(role2);
      relationType.appendChild(assoc);
      return newRelationship;
    }

    protected Element changeAttribute(Element n,String name,String id,String typeCard,String card1,String card2)
    {
      // Renames and re-ids an attribute in place and rewrites its first cardinality. Elements with
      // other tags are returned unchanged.
      if (n.getTagName().equals("attribute")) {
        n.setAttribute("name",name);
        n.setAttribute("id",id);
        // Takes the first cardinality descendant in document order. In attributes built here, that
        // is the declaration's own cardinality, because it comes before any nested
        // complexattribute. The attribute must contain at least one cardinality.
        NodeList cardList=n.getElementsByTagName("cardinality");
        Element card=(Element)cardList.item(0);
        // An empty typeCard removes any existing type instead of setting it to "".
        if (!typeCard.equals("")) card.setAttribute("type",typeCard);
        else if (!card.getAttribute("type").equals("")) card.removeAttribute("type");
        // Only direct min and max children are updated. Text nodes such as whitespace are skipped
        // by the node-type test.
        NodeList list2=card.getChildNodes();
        for (int k=0;k<list2.getLength();k++) {
          if (list2.item(k).getNodeType()==Node.ELEMENT_NODE) {
            Element elem2=(Element)list2.item(k);
            if (elem2.getTagName().equals("min")) elem2.setAttribute("value",card1);
            if (elem2.getTagName().equals("max")) elem2.setAttribute("value",card2);
          }
        }
      return n;
      }
      else return n;
    }

    protected String takeMaxCard(Element n)
    {
      // Returns the value of the first max descendant, or "" when the element is not a
      // cardinality. DOM getAttribute also gives "" when the value attribute is absent.
      if (n.getTagName().equals("cardinality")) {
        NodeList list=n.getElementsByTagName("max");
        return ((Element)list.item(0)).getAttribute("value");
      }
      return "";
    }

    protected String takeMinCard(Element n)
    {
      // Mirror of takeMaxCard for the min bound.
      if (n.getTagName().equals("cardinality")) {
        NodeList list=n.getElementsByTagName("min");
        return ((Element)list.item(0)).getAttribute("value");
      }
      return "";
    }

    protected String takeAttributeTypeCard(Element n)
    {
      boolean continu=true;
      String typeCard="";
      // Reads the type of the first cardinality anywhere under the attribute. Returns "" for a
      // non-attribute, for an attribute with no cardinality, or for a cardinality with no type.
      if (n.getTagName().equals("attribute")) {
        NodeList cardList=n.getElementsByTagName("cardinality");
        if (cardList.getLength()!=0) {
          Element card=(Element)cardList.item(0);
          typeCard=card.getAttribute("type");
        }
      }
      return typeCard;
    }

    protected String takeAttributeMinCard(Element n)
    {
      boolean continu=true;
      String min="";
      if (n.getTagName().equals("attribute")) {
        // Descends attribute -> first attributedeclaration -> first cardinality -> min. A missing
        // level at any step leaves the result "".
        NodeList list=n.getElementsByTagName("attributedeclaration");
        if (list.getLength()!=0) {
         Element elem=(Element)list.item(0);
         list=elem.getElementsByTagName("cardinality");
         if (list.getLength()!=0) {
           elem=(Element)list.item(0);
           min=takeMinCard(elem);
         }
        }
      }
      return min;
    }

    protected String takeAttributeMaxCard(Element n)
    {
      boolean continu=true;
      String max="";
      String min="";
      if (n.getTagName().equals("attribute")) {
       // Same path as takeAttributeMinCard, ending at the max bound.
       NodeList list=n.getElementsByTagName("attributedeclaration");
       if (list.getLength()!=0) {
         Element elem=(Element)list.item(0);
         list=elem.getElementsByTagName("cardinality");
         if (list.getLength()!=0) {
          elem=(Element)list.item(0);
          max=takeMaxCard(elem);
         }
       }
      }
      return max;
    }

    protected String choiceRule27or28(Element n)
    {
      int numberRole=0;
      boolean card1_1=false;
      boolean card0_1=false;
      String min="";
      String max="";
      // Scans the direct role children of an association and the direct cardinality children of
      // each role.
      if (n.getTagName().equals("association")) {
       NodeList list=n.getChildNodes();
        for (int i=0;i<list.getLength();i++) {
        if (list.item(i).getNodeType()==Node.ELEMENT_NODE) {
          Element elem=(Element)list.item(i);
            if (elem.getTagName().equals("role")) {
              numberRole++;
              NodeList list1=elem.getChildNodes();
              for (int j=0;j<list1.getLength();j++) {
                if (list1.item(j).getNodeType()==Node.ELEMENT_NODE) {
                  Element elem1=(Element)list1.item(j);
                  if (elem1.getTagName().equals("cardinality")) {
                     max=takeMaxCard(elem1);
                     min=takeMinCard(elem1);
                     // The 1..1 and 0..1 cases both set the same flag, so any role whose max is 1
                     // with min 0 or 1 counts.
                     if (min.equals("1") && max.equals("1"))  card1_1=true;
                     else if (min.equals("0") && max.equals("1")) card1_1=true;
                  }
                }
              }
            }
          }
        }
      // "1,1" only when there are exactly two roles and at least one is 0..1 or 1..1. For example,
      // roles 0..1 and 1..n give "1,1". Three roles, or two roles 0..n and 1..n, give "N".
      // Non-associations also give "N".
      if (numberRole==2 && card1_1) return "1,1";
      }
      return "N";
    }

    protected boolean association11_01(Element n)
    {
      if (n.getTagName().equals("association")) {
        // Counts role descendants at any depth, not only direct children. Any count other than 2
        // gives false.
        NodeList list=n.getElementsByTagName("role");
        if (list.getLength()==2) {
          Element e1=(Element)list.item(0);
          String max1=takeMaxCard(takeCardElementToRole(e1));
          String min1=takeRoleMinCard(e1);
          Element e2=(Element)list.item(1);
          String max2=takeMaxCard(takeCardElementToRole(e2));
          String min2=takeRoleMinCard(e2);
          // Both roles must have max "1" and min "0" or "1". For example, 0..1 with 1..1 is true,
          // and 1..1 with 0..n is false.
          if (((min1.equals("0"))||(min1.equals("1")))&& max1.equals("1") && (((min2.equals("0"))||(min2.equals("1"))) && max2.equals("1"))) return true;
          else return false;
        }
        else return false;
      }
      else return false;
    }

    protected String takeRoleAttrRef(Element n)
    {
       boolean continu=true;
       String ref="";
       if (n.getTagName().equals("role")) {
           NodeList list=n.getChildNodes();
           // Stops at the first direct objectref child and returns its idref. Returns "" when
           // there is none or when the element is not a role.
           for (int i=0;i<list.getLength()&&continu;i++) {
           if (list.item(i).getNodeType()==Node.ELEMENT_NODE) {
             Element elem=(Element)list.item(i);
             if (elem.getTagName().equals("objectref")) {
               ref=elem.getAttribute("idref");
               continu=false;
             }
           }
         }
       }
      return ref;
    }
    protected String takeStoSAttrRef(Element n)
    {
       boolean continu=true;
       String ref="";
       // Same lookup as takeRoleAttrRef, for a stosrole element.
       if (n.getTagName().equals("stosrole")) {
           NodeList list=n.getChildNodes();
           for (int i=0;i<list.getLength()&&continu;i++) {
           if (list.item(i).getNodeType()==Node.ELEMENT_NODE) {
             Element elem=(Element)list.item(i);
             if (elem.getTagName().equals("objectref")) {
               ref=elem.getAttribute("idref");
               continu=false;
             }
           }
         }
       }
      return ref;
    }

    protected void addAttributeToObject(Document document,Element object,Element attribute)
    {
     boolean continu=true;
     Element m=null;
     // Only objecttype elements are changed. For any other tag the attribute is not attached.
     if (object.getTagName().equals("objecttype")) {
      NodeList list=object.getChildNodes();
      // Without a typeproperties child, a new one is appended at the end of the object and
      // receives the attribute.
      if (!objectHasTypeproperties(object)) {
        Element objectType=document.createElement("typeproperties");

       object.appendChild(objectType);
       objectType.appendChild(attribute);
      }
      else
      {
       // Otherwise the attribute goes into the first direct typeproperties child, after its
       // existing contents.
       for (int i=0;i<list.getLength()&&continu;i++) {
        if (list.item(i).getNodeType()==Node.ELEMENT_NODE) {
        Element elem=(Element)list.item(i);
         if (elem.getTagName().equals("typeproperties")) {
          elem.appendChild(attribute);
          continu=false;
         }
        }
       }
      }
     }
    }

    protected Element takeCardElementToRole(Element n)
    {
     boolean continu=true;
     Element m=null;
     // Returns the first direct cardinality child of a role, or null when there is none or the
     // element is not a role.
     if (n.getTagName().equals("role")) {
       NodeList list=n.getChildNodes();
       for (int i=0;i<list.getLength()&&continu;i++) {
        if (list.item(i).getNodeType()==Node.ELEMENT_NODE) {
          Element elem=(Element)list.item(i);
          if (elem.getTagName().equals("cardinality")) {
            m=elem;
            continu=false;
          }
        }
      }
    }
    return m;
   }

   protected Vector takeListCardElementToSetToSet(Element n)
   {
     Vector listCard = new Vector();
     // Collects the direct cardinality children of a stosrole.
     if (n.getTagName().equals("stosrole")) {
           NodeList list=n.getChildNodes();
           for (int i=0;i<list.getLength();i++) {
             if (list.item(i).getNodeType()==Node.ELEMENT_NODE) {
                Element elem=(Element)list.item(i);
                 if (elem.getTagName().equals("cardinality")) listCard.addElement(elem);
            }
           }
       }
       // The vector is returned only when it holds exactly two cardinalities. Any other count,
       // including a non-stosrole input, gives null.
       if (listCard.size()==2) return listCard;
       else return null;
    }

    protected Element takeCardElementToAttribute(Element n)
    {
     boolean continu=true;
     Element m=null;
     if (n.getTagName().equals("attribute")) {
       // getElementsByTagName returns only elements, so the first item, the first cardinality
       // anywhere under the attribute, is taken. Returns null when there is none.
       NodeList list=n.getElementsByTagName("cardinality");
       for (int i=0;i<list.getLength()&&continu;i++) {
        if (list.item(i).getNodeType()==Node.ELEMENT_NODE) {
          Element elem=(Element)list.item(i);
          if (elem.getTagName().equals("cardinality")) {
           m=elem;
           continu=false;
          }
        }
      }
    }
    return m;
   }

    protected void addAttributeRelationShipToObject(Document document,Element relation,Element object)
    {
     if (relation.getTagName().equals("relationshiptype")) {
      // Visits every typeproperties descendant of the relationship type, including nested ones.
      NodeList list=relation.getElementsByTagName("typeproperties");
      for (int i=0;i<list.getLength();i++) {
        if (list.item(i).getNodeType()==Node.ELEMENT_NODE) {
        Element elem=(Element)list.item(i);
         if (elem.getTagName().equals("typeproperties")) {
         // Uses the array-backed list from getElementsByName instead of the live getChildNodes
         // list. Each attribute moved to the object would shrink a live list and make the index
         // skip the next attribute.
         NodeList list1=getElementsByName(elem,"attribute");
          for (int j=0;j<list1.getLength();j++) {
            if (list1.item(j).getNodeType()==Node.ELEMENT_NODE) {
            Element elem1=(Element)list1.item(j);
            // addAttributeToObject moves the attribute out of the relationship, so it is removed
            // there rather than copied.
            if (elem1.getTagName().equals("attribute")) addAttributeToObject(document,object,elem1);
          }
        }
       }
      }
     }
    }
  }

   protected Element transformRelationToAssociation(Document document,Element n,String tagName)
   {
     // Builds a new association from deep clones of the direct role children, so the source
     // element is left unchanged. When the tag does not match tagName, the input is returned as it
     // is.
     if (n.getTagName().equals(tagName)) {
       Element assoc = document.createElement("association");
       NodeList list=n.getChildNodes();
       for (int i=0;i<list.getLength();i++) {
        if (list.item(i).getNodeType()==Node.ELEMENT_NODE) {
          Element elem=(Element)list.item(i).cloneNode(true);
          if (elem.getTagName().equals("role")) {
            assoc.appendChild(elem);
          }
        }
      }
      return assoc;
    }
    else return n;
   }

   protected int typeOfGenRel(Element n)
   {
   	// Any element that is not a generationrel counts as SIMPLE_GENERATION.
   	if (! n.getTagName().equals("generationrel"))
		return SIMPLE_GENERATION;
	// A stosrole descendant at any depth marks the relation as COMPLEXE_GENERATION.
	NodeList stosRoleList = n.getElementsByTagName("stosrole");
	if (stosRoleList.getLength() != 0)
		return COMPLEXE_GENERATION;
	else
		return SIMPLE_GENERATION;	
   }
   /**
    * Codes returned by typeOfGenRel.
    */
   public static final int SIMPLE_GENERATION = 17;
   public static final int COMPLEXE_GENERATION = 20;
   
   
   protected String typeOfGenerationRel(Element n)
   {
     boolean continu=true;
     String type="simple";
     // String version of typeOfGenRel. It looks only at direct children and answers "simple" or
     // "complexe".
     if (n.getTagName().equals("generationrel")) {
         NodeList list = n.getChildNodes();
         for (int i=0;i<list.getLength()&&continu;i++) {
            if (list.item(i).getNodeType()==Node.ELEMENT_NODE) {
              Element elem=(Element)list.item(i);
              if (elem.getTagName().equals("stosrole")) {
               type="complexe";
               continu=false;
              }
            }
        }
      }
      return type;
   }

   protected int spaceVarType(Element n)
   {
   	// Unlike most readers here, this one throws on a wrong tag instead of returning a default.
   	if (! n.getTagName().equals("spacevarying"))
   		throw new RuntimeException("Invalid method call to spaceVarType");
   	// Descendants are tested in the fixed order discrete, continuous, stepwise. The first kind
   	// present wins even when several appear. If none is found, the method throws.
   	NodeList list = n.getElementsByTagName("discrete");

   	if (list.getLength() != 0)
   		return DISCRETE_SPATIAL_VARIANCE;
   	list = n.getElementsByTagName("continuous");
   	if (list.getLength() != 0) 
   		return CONTINUOUS_SPATIAL_VARIANCE;
	list = n.getElementsByTagName("stepwise");
   	if (list.getLength() != 0)
   		return STEPWISE_SPATIAL_VARIANCE;
   	throw new RuntimeException("Unable to identify spacevarying type");
   }
   /**
    * Codes returned by spaceVarType.
    */
   public static final int DISCRETE_SPATIAL_VARIANCE = 2;
   public static final int CONTINUOUS_SPATIAL_VARIANCE = 3;
   public static final int STEPWISE_SPATIAL_VARIANCE = 4;

   protected String varyingType(Element n,String typevaring)
   {
     boolean continu=true;
     String type="";
     // The caller passes the expected tag. The result comes from the first direct child named
     // discrete, continuous or stepwise, and is "" when the tag differs or no such child exists.
     if (n.getTagName().equals(typevaring)) {
        NodeList list = n.getChildNodes();
         for (int i=0;i<list.getLength()&&continu;i++)
            if (list.item(i).getNodeType()==Node.ELEMENT_NODE) {
              Element elem=(Element)list.item(i);
              if (elem.getTagName().equals("discrete")) {
               type="discrete";
               continu=false;
              }
              if (elem.getTagName().equals("continuous")){
                type="continuous";
                continu=false;
              }
              if (elem.getTagName().equals("stepwise")){
                type="stepwise";
                continu=false;
              }
            }
     }
     return type;
   }

   protected String spacevaryingDomain(Element n)
   {
     boolean continu=true;
     String domain="";
     // The first direct child that is dbspace or attributereference decides the result. Otherwise
     // the result is "".
     if (n.getTagName().equals("spacevarying")) {
         NodeList list = n.getChildNodes();
         for (int i=0;i<list.getLength()&&continu;i++)
            if (list.item(i).getNodeType()==Node.ELEMENT_NODE) {
              Element elem=(Element)list.item(i);
              if (elem.getTagName().equals("dbspace")) {
                domain="dbspace";
                continu=false;
              }
              else if (elem.getTagName().equals("attributereference")){
                domain="attributereference";
                continu=false;
              }
            }
     }
     return domain;
   }

   protected Element takeAttrTypeByDeclaration(Element n)
   {
     boolean continu=true;
     Element type=null;
     // Returns the first direct child of a declaration that is a type (domainref, predefineddomain
     // or complexattribute), or null when there is none.
     if (n.getTagName().equals("attributedeclaration")) {
      NodeList list=n.getChildNodes();
      for (int i=0;i<list.getLength()&&continu;i++) {
        if (list.item(i).getNodeType()==Node.ELEMENT_NODE) {
          Element elem=(Element)list.item(i);
            if (elem.getTagName().equals("domainref")) {
              type=elem;
              continu=false;
            }
            if (elem.getTagName().equals("predefineddomain")) {
              type=elem;
              continu=false;
            }
            if (elem.getTagName().equals("complexattribute")) {
              type=elem;
              continu=false;
            }
        }
      }
     }
     return type;
   }

   protected String choiceG4orG5(Element n)
   {
     // Works upward: it reads the cardinality that sits beside the complexattribute in its parent
     // declaration. The parent must be an Element.
     if (n.getTagName().equals("complexattribute")) {
        String max="";
        String min="";
        Element parentDecl=(Element)n.getParentNode();
        NodeList list1=parentDecl.getChildNodes();
        for (int j=0;j<list1.getLength();j++) {
         if (list1.item(j).getNodeType()==Node.ELEMENT_NODE) {
          Element elem1=(Element)list1.item(j);
          // If several cardinality siblings exist, the last one wins, since the loop does not
          // stop.
          if (elem1.getTagName().equals("cardinality")) {
            min=takeMinCard(elem1);
            max=takeMaxCard(elem1);
          }
        }
       }
       // Concatenates min and max with no separator. For example, 0..n gives "0n" and 1..1 gives
       // "11". A non-complexattribute gives "".
       return (new StringBuffer(String.valueOf(min))).append(max).toString();
     }
     else return "";
   }

   protected boolean objectHasId(Element n)
   {
     boolean continu=true;
     boolean hasId=false;
     // True only when an objecttype has a direct identifier child. Nested identifiers are not
     // counted.
     if (n.getTagName().equals("objecttype")) {
       NodeList list=n.getChildNodes();
       for (int i=0;i<list.getLength()&&continu;i++) {
        if (list.item(i).getNodeType()==Node.ELEMENT_NODE) {
         Element elem=(Element)list.item(i);
          if (elem.getTagName().equals("identifier")) {
            hasId=true;
                continu=false;
          }
        }
       }
     }
     return hasId;
    }


     protected boolean objectHasTypeproperties(Element n)
     {
       boolean continu=true;
       boolean hasType=false;
       // True only when an objecttype has a direct typeproperties child. addAttributeToObject
       // relies on this test.
       if (n.getTagName().equals("objecttype")) {
          NodeList list=n.getChildNodes();
          for (int i=0;i<list.getLength()&&continu;i++) {
            if (list.item(i).getNodeType()==Node.ELEMENT_NODE) {
               Element elem=(Element)list.item(i);
               if (elem.getTagName().equals("typeproperties")) {
                 hasType=true;
                 continu=false;
               }
           }
         }
       }
       return hasType;
    }

    protected int countRStamps(Element n)
    {
      int length=0;
      // Counts direct children named rstampref by node name. Deeper descendants are ignored.
      for (Node count=n.getFirstChild(); count!=null; count=count.getNextSibling()) {
        if (count.getNodeName().equals("rstampref"))
          length++;
      }
      return length;
    }

    protected int countRole(Element n)
    {
      int length=0;
      // Counts only direct role children, unlike the getElementsByTagName counts used elsewhere.
      for (Node count=n.getFirstChild(); count!=null; count=count.getNextSibling()) {
        if (count.getNodeName().equals("role"))
          length++;
      }
      return length;
    }

   protected Element createTextElement(Document document,Element parent,String name,String text) // name: element name, text: element text
   {
       Element element = document.createElement(name);
       Text txt = document.createTextNode(text);
       element.appendChild(txt);
       // With a null parent the element is returned detached.
       if(parent!=null) parent.appendChild(element);
       return element;
   }

   /**
    * Returns a snapshot of the direct element children with the given tag. Later changes to the
    * tree do not change it.
    */
   protected NodeList getElementsByName(Element element,String name) {
       Vector v = new Vector();
       NodeList nl = element.getChildNodes();
       int j = nl.getLength();
       for(int i=0;i<j;i++)
        if(nl.item(i).getNodeType()==Node.ELEMENT_NODE) {
           Element e = (Element)nl.item(i);
           if(e.getTagName().equals(name)) v.add(e);
        }
       NodeListImpl nli = new NodeListImpl((Node[])v.toArray(new Node[0]));
       return (NodeList)nli;
   }

   /**
    * Fixed array-backed NodeList used by getElementsByName.
    */
   public class NodeListImpl implements NodeList {
      Node[] list;
       public NodeListImpl(Node[] l) {
          list = l;
      }
      public Node item(int i) {
          // For an empty list, item returns null for any index. For a non-empty list, an
          // out-of-range index throws ArrayIndexOutOfBoundsException, so callers loop up to
          // getLength.
          if (list.length==0) return null;
          return list[i];
      }
      public int getLength()
      {
        return list.length;
      }
   }

   protected String takeSpatialType(Element n)
   {
     boolean continu=true;
     String type="";
     // Path: first predefineddomain descendant -> its first spatialdomain -> type attribute. "" at
     // any missing step or for a non-declaration.
     if (n.getTagName().equals("attributedeclaration")) {
       NodeList list1=n.getElementsByTagName("predefineddomain");
       if (list1.getLength()==0) return type;
       Element elem=(Element)list1.item(0);
       NodeList list2=elem.getElementsByTagName("spatialdomain");
       if (list2.getLength()==0) return type;
       type=((Element)list2.item(0)).getAttribute("type");
      }
      return type;

   }

   protected String takeTemporalType(Element n)
   {
     boolean continu=true;
     String type="";
     // Same path as takeSpatialType, ending at a temporaldomain.
     if (n.getTagName().equals("attributedeclaration")) {
       NodeList list1=n.getElementsByTagName("predefineddomain");
       if (list1.getLength()==0) return type;
       Element elem=(Element)list1.item(0);
       NodeList list2=elem.getElementsByTagName("temporaldomain");
       if (list2.getLength()==0) return type;
       type=((Element)list2.item(0)).getAttribute("type");
      }
      return type;

   }

   protected Element getObjectByRef(Document document,String idref)
   {
      // Searches every objecttype in the whole document for a matching id and returns the first,
      // or null. idref must be non-null because equals is called on it.
      Element schema=document.getDocumentElement();
      NodeList objList=schema.getElementsByTagName("objecttype");
      for (int i=0;i<objList.getLength();i++) {
        Element obj=(Element)objList.item(i);
        if (idref.equals(obj.getAttribute("id"))) return obj;
      }
      return null;
   }

   protected Element getDomainByRef(Document document,String idref)
   {
     // Linear search of all userdefdomain elements by id. Returns the first match or null, for
     // example to resolve a domainref idref.
     Element schema=document.getDocumentElement();
     NodeList objList=schema.getElementsByTagName("userdefdomain");
     Element obj=null;
     for (int i=0;i<objList.getLength();i++) {
       obj=(Element)objList.item(i);
       if (obj.getAttribute("id").equals(idref)) return obj;
     }
     return null;
   }

   protected Element changeRSuperToOSuper(Document document,Element rSuper)
   {
     // Converts rsupertypes into osupertypes, copying each idref into a new objectref. Other tags
     // give null.
     if (!rSuper.getTagName().equals("rsupertypes")) return null;
     Element oSuper=document.createElement("osupertypes");
     NodeList superRefList=rSuper.getChildNodes();
      // Every child node is cast to Element, so rsupertypes must hold only element children and no
      // whitespace text nodes.
      for (int i=0;i<superRefList.getLength();i++) {
        Element superRef=document.createElement("objectref");
        superRef.setAttribute("idref",((Element)superRefList.item(i)).getAttribute("idref"));
        oSuper.appendChild(superRef);
      }
      return oSuper;
   }

   protected String takeRoleMinCard(Element n)
   {
      boolean continu=true;
      String ref="";
      // Returns the min of a role's first direct cardinality child, or "" when there is none.
      if (n.getTagName().equals("role")) {
          NodeList list=n.getChildNodes();
          for (int i=0;i<list.getLength()&&continu;i++) {
            if (list.item(i).getNodeType()==Node.ELEMENT_NODE) {
              Element elem=(Element)list.item(i);
              if (elem.getTagName().equals("cardinality")) {
                ref=takeMinCard(elem);
                continu=false;
              }
            }
         }
       }
      return ref;
    }
    protected Element createIdentifier(Document document,String idAttr)
    {
      // Variant of createIdentifier without the typeref/objectref part. It refers only to the
      // attribute id.
      Element newkey=document.createElement("identifier");
      Element newattref=document.createElement("attributereference");
      Element newatref=document.createElement("attributeref");
      newatref.setAttribute("idref",idAttr);
      newattref.appendChild(newatref);
      newkey.appendChild(newattref);
      return newkey;
    }

    protected int choiceRule12or13(Element n)
    {
      if (n.getTagName().equals("association")) {
       // Roles are counted at any depth. More than two means rule12 without inspecting
       // cardinalities.
       NodeList roleList=n.getElementsByTagName("role");
       if (roleList.getLength()>2) return rule12;
        else {
          String max="";
          String min="";
          boolean cardx_1=false;
          // Each role must contain a cardinality, because the first one is read without a null
          // check. Only its max is used here.
          for (int i=0;i<roleList.getLength();i++) {
            NodeList carList=((Element)roleList.item(i)).getElementsByTagName("cardinality");
            Element card=(Element)carList.item(0);
            max=takeMaxCard(card);
            min=takeMinCard(card);
            if (max.equals("1")) cardx_1=true;
          }
          // With two roles or fewer, any max of "1" selects rule13. For example, 0..n with 1..1
          // gives rule13, and 0..n with 1..n gives rule12.
          if (cardx_1) {
           return rule13;
          }
          else  {
           return rule12;
          }
        }
      }
      return rule12;
   }

    protected Element pointElementForName(Element n,String tagName,String valueName)
    {
      boolean continu=true;
      Element m=null;
      // Matches on the id attribute, despite the parameter name, and returns the first descendant
      // with that tag and id, or null.
      NodeList list=n.getElementsByTagName(tagName);
      for (int i=0;i<list.getLength()&&continu;i++) {
        if (list.item(i).getNodeType()==Node.ELEMENT_NODE) {
          Element elem=(Element)list.item(i);
          if (elem.getAttribute("id").equals(valueName)) {
            continu=false;
            m=elem;
          }
        }
      }
    return m;
   }

   protected String createCleanString(String oldName, String prefix, String suffix)
   {
	   // The suffix is appended first. The prefix is added only if oldName does not already start
	   // with it. An empty prefix is never added, because every string starts with "".
	   String tmp = new StringBuffer(oldName).append(suffix).toString();
	   if (! oldName.startsWith(prefix))
		   tmp = new StringBuffer(prefix).append(tmp).toString();
	   // Drops one leading dot, which appears when the name part is empty and the suffix starts
	   // with ".". The combined string must not be empty, or charAt(0) throws.
	   if (tmp.charAt(0) == '.')
		   tmp = tmp.substring(1);
	   
	   // Spaces and '#' become underscores, so "a b#c" becomes "a_b_c".
	   return tmp.replace(' ','_').replace('#', '_');
   }
   /**
    * Codes returned by choiceRule12or13.
    */
   protected static final int rule12 = 12;
   protected static final int rule13 = 13;
}
