package mads.translatormodule.translator.rules.generalrules;

import mads.translatormodule.translator.rules.TransformRule;
import mads.translatormodule.translator.utils.nametable.NameTable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * !! ATTENTION : Generation can NOT be transformed in a unique transformation rule !!
 * 
 * Transformation of "set-to-set's" generations ("generationrel's") into associations.
 * 
 */
public final class TransformRuleG18 extends TransformRule
{


	public boolean applyTransformRule(Document root, Element n,Node grandParent, NameTable names)  {
		// We check if (n) is an "generationrel"
		if (!n.getTagName().equals("generationrel"))
			return false;

		// We check if (n) is a generation "set-to-set" :
		if (typeOfGenRel(n)!=COMPLEXE_GENERATION) 
			return false;
		// We get the parent relationship
		Element parentTypeRel=(Element)n.getParentNode();
		// Path is (n) -> typed relation -> relationship type -> its container; the whole
		// relationship type is replaced by an object type plus one relationship per child of (n).
		Element parentRel=(Element)parentTypeRel.getParentNode();
		Element grandP=(Element)parentRel.getParentNode();
		String nomRel=parentRel.getAttribute("name");
		// We create an associated local object 
		Element newObject = root.createElement("objecttype");
		// Set a new name & id for newObject
		newObject.setAttribute("name",createCleanString(nomRel,"TR_",""));
		// The new object reuses the relationship's id, so refId, and later roles pointing at it,
		// resolve to the object once parentRel is removed.
		newObject.setAttribute("id",parentRel.getAttribute("id"));
		String refId=newObject.getAttribute("id");
		// create typeproperties 
		Element typeP=root.createElement("typeproperties");
		newObject.appendChild(typeP);
		// add relationship type's attributes to newObject
		addAttributeRelationShipToObject(root,parentRel, newObject);
		// insert newObject before objecttype
		Element schema=root.getDocumentElement();
		NodeList objList=schema.getElementsByTagName("objecttype");
		Element object= (Element) objList.item(0);
		// The first objecttype in the whole document must be a child of grandP; with no objecttype
		// at all, item(0) is null and newObject is appended.
		grandP.insertBefore(newObject, object);

		// We add new relationship

		NodeList list=n.getChildNodes();
		// The list is live, but the loop only moves grandchildren of (n), so its length stays
		// fixed.
		for (int i=0; i<list.getLength(); i++)
		{
			// We make a new relationshiptype for each son
			if (list.item(i).getNodeType()==Node.ELEMENT_NODE) {
				Element elem=(Element)list.item(i);
				String nomElem=elem.getAttribute("name");
				String name= createCleanString(nomRel,"TR_","."+nomElem);
				Element rel=root.createElement("relationshiptype");
				rel.setAttribute("name",name);
				rel.setAttribute("id",createCleanString(name,"","_"+random.nextLong()));
				// Each new relationshiptype goes before the current first one, so the order is
				// reversed: children A, B end up as B's relationship then A's.
				schema.insertBefore(rel, schema.getElementsByTagName("relationshiptype").item(0));
				names.addElement(parentRel, rel);	
				Element tmp2=root.createElement("relationtype");
				rel.appendChild(tmp2);
				Element tmp1=root.createElement("association");
				tmp2.appendChild(tmp1);

				tmp2=root.createElement("role");
				tmp2.setAttribute("id",elem.getAttribute("id"));
				tmp1.appendChild(tmp2);

				// la cardinalite est commune
				tmp2.appendChild(elem.getElementsByTagName("cardinality").item(0));
				// La ref est commune aussi
				tmp2.appendChild(elem.getElementsByTagName("objectref").item(0));


				// A role child gets a fixed 1..1 role to the new object; any other child gets a
				// role carrying its remaining cardinality.
				if (elem.getTagName().equals("role"))
				{
					tmp2=createRole(root,rel,"1","1","",refId);
					tmp1.appendChild(tmp2);
					names.addElement(elem,tmp2);
				}
				else
				{
					// On cree un role vide qu'on complete
					tmp2=root.createElement("role");
					tmp2.setAttribute("id",createCleanString(nomRel, "TR_", "_"+random.nextLong()));
					tmp1.appendChild(tmp2);
					// copie des cardinalites
					tmp2.appendChild(elem.getElementsByTagName("cardinality").item(0));
					//creation de la ref
					Element ref=root.createElement("objectref");
					ref.setAttribute("idref",refId);
					tmp2.appendChild(ref);
					tmp1.appendChild(tmp2);
					names.addElement(elem,tmp2);
				}

			}
		}
		// parentRel is removed only after the loop because the loop still reads the children of
		// (n) inside it; its attributes stay readable for the constraint below.
		grandP.removeChild(parentRel);
		//We add the conceptual constraint :
		String icText="if "+parentRel.getAttribute("name")+" is temporal, then objects linked by a deleted source role must be disabled when "+parentRel.getAttribute("name")+" is disabled. ";
		Element ic=createTextElement(root, schema, "integrityconstraint", icText);	
		ic.setAttribute("name","Generation "+parentRel.getAttribute("name"));
		ic.setAttribute("referto",parentRel.getAttribute("id"));	

		System.out.print("applying rule G18 : ");
		System.out.println("Transformation of 'set-to-set' generations");
		return true;
	}

}
