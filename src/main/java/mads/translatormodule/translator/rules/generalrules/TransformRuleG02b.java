/*
 * Turns a multivalued bag attribute of an object or relationship type into a single-valued
 * attribute whose type is a new user-defined structured domain. applyTransformRule first checks
 * the cardinality element. It then climbs to the owning type to build the domain name and builds
 * the domain with one component, which carries the original bag cardinality and the attribute's
 * moved domain. The domain is inserted ahead of the schema's first objecttype, and the attribute
 * is rewritten to cardinality 1..1 plus a domainref. Whenever a guard fails it returns false and
 * changes nothing.
 */
package mads.translatormodule.translator.rules.generalrules;

import mads.translatormodule.translator.rules.TransformRule;
import mads.translatormodule.translator.utils.nametable.NameTable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TransformRuleG02b extends TransformRule {

  public boolean applyTransformRule(Document root, Element elem,
          Node grandParent, NameTable names) {
      
      // <cardinality type="bag"><min 1><max nMax!>
      if (!elem.getTagName().equals("cardinality")) return false;
      if (!elem.getAttribute("type").equals("bag")) return false;
      String maxVal= takeMaxCard(elem);
      try {
          // A max of 0 or 1 stops the rule and 5 lets it continue; a non-numeric max such as n
          // throws, is ignored, and so also continues.
          int maxInt = Integer.parseInt(maxVal);
          if (maxInt<=1) return false;
      } catch (NumberFormatException ex) {
          // it is an "n"
      }
      
      // Only applies on card for Objects or relations or attributes in Objects or relations
      Element parent = (Element) elem.getParentNode();
      if (!parent.getTagName().equals("attributedeclaration")) return false;
      Element gParent = (Element) parent.getParentNode();
      if (!gParent.getTagName().equals("attribute")) return false;
      
      // getElementsByTagName counts complexattribute at any depth under the declaration, so a
      // complex attribute anywhere below keeps the rule inactive.
      if (parent.getElementsByTagName("complexattribute").getLength()!=0) return false;
      
      /* Creating a UserDefDom from the attribute */
      String name = gParent.getAttribute("name");
      Element ancestor = gParent;
      boolean done = false;
      // Prepends each enclosing attribute name and stops at the first objecttype or
      // relationshiptype; e.g. phones inside address inside Person yields Person_address_phones.
      while (done==false){ //en supposant qu'on ne tombera pas de la racine de l'arbre
    	  ancestor=(Element) ancestor.getParentNode();
    	  if (ancestor.getTagName().equals("attribute")) {
    		  name =  ancestor.getAttribute("name")+"_"+name;
    	  }
    	  if (ancestor.getTagName().equals("objecttype") || ancestor.getTagName().equals("relationshiptype")) {
    		  name = ancestor.getAttribute("name")+"_"+name;
    		  done=true;
    	  }
      }
      
      name = createCleanString(name, "TR_D", "");
      Element uDefDom = root.createElement("userdefdomain");
	  uDefDom.setAttribute("name", name);
	  uDefDom.setAttribute("id", createCleanString(name, "", "_" 
			  +random.nextLong()));
	  names.addElement(gParent, uDefDom);

	  Element strucDom = root.createElement("structureddomain");
	  uDefDom.appendChild(strucDom);

	  String id = uDefDom.getAttribute("name")+"_"+gParent.getAttribute("name");
	  Element compAttr = root.createElement("componentattribute");
	  compAttr.setAttribute("name", gParent.getAttribute("name"));
	  compAttr.setAttribute("id", createCleanString(id, "", "_" 
			  +random.nextLong()));
	  strucDom.appendChild(compAttr);
	  names.addElement(gParent, compAttr);

	  Element card = root.createElement("cardinality");
	  card.setAttribute("type", "bag");
	  compAttr.appendChild(card);

	  Element min = root.createElement("min");
	  min.setAttribute("value", takeMinCard(elem));
	  card.appendChild(min);

	  Element max = root.createElement("max");
	  max.setAttribute("value", takeMaxCard(elem));
	  card.appendChild(max);

	  // move domain
	  compAttr.appendChild(parent.getLastChild());
	  Element schema = root.getDocumentElement();
	  // insert the new domain before the first object type
	  NodeList objList = schema.getElementsByTagName("objecttype");
	  Element obj = (Element) objList.item(0); //get first object
	  // If the schema has no objecttype, item(0) is null and insertBefore appends the domain at
	  // the end of the schema.
	  schema.insertBefore(uDefDom,obj);

	  // replace the cardinality by <cardinality><min 1><max 1> and refer to the new domain
	  card = root.createElement("cardinality");
	  parent.replaceChild(card,elem);
	  min = root.createElement("min");
	  min.setAttribute("value", "1");
	  card.appendChild(min);
	  max = root.createElement("max");
	  max.setAttribute("value", "1");
	  card.appendChild(max);

	  Element domRef = root.createElement("domainref");
	  domRef.setAttribute("idref", uDefDom.getAttribute("id"));
	  // Added only after the old domain left through getLastChild; in the other order this
	  // reference itself would be the node moved.
	  parent.appendChild(domRef);
      
      System.out.println("Applying rule G2b for an object or relation");
      return true;
  }
}
