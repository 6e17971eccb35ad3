package mads.translatormodule.translator.rules.generalrules;

import mads.translatormodule.translator.rules.TransformRule;
import mads.translatormodule.translator.utils.nametable.NameTable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Transformation of an IsA link ("osupertypes") into relationship
 * 
 *
 */
public final class TransformRuleG19 extends TransformRule
{


	public boolean applyTransformRule(Document root, Element n,Node grandParent, NameTable names) {

		// We check if (n) is "osupertypes"
		if (!n.getTagName().equals("osupertypes"))
			return false;

		Element parent=(Element)n.getParentNode();
		Element newRelationship=null;
		NodeList listp=n.getChildNodes();
		// Each pass removes item(0), so the live list shrinks to zero; dropping a removal would
		// loop forever.
		while(listp.getLength()!=0) {
			if (listp.item(0).getNodeType() == Node.ELEMENT_NODE && ((Element)listp.item(0)).getTagName().equals("objectref"))
			{
				// On cree l'association et on la rajoute au grand-parent
				String idref=((Element)listp.item(0)).getAttribute("idref");
				Element supObj=getObjectByRef(root, idref);
				// An unresolved supertype leaves (n) in place; the call reports a change only if
				// earlier refs were already turned into associations and removed.
				if (supObj==null)
					return newRelationship!=null;
				String nameObj=parent.getAttribute("name");
				String nameSupObj=supObj.getAttribute("name");
				String name=createCleanString(nameObj+"isa"+ nameSupObj, "TR_", "");
				// The supertype side gets cardinality 0..1 and the subtype side 1..1.
				newRelationship=createAssociation(root,name,createCleanString(name,"","_"+ random.nextLong()),idref,"0","1","",parent.getAttribute("id"),"1","1","");
				names.addElement(parent, newRelationship);
				//Ajout de ces deux roles dans le hashtable name
				NodeList tmp=newRelationship.getElementsByTagName("role");
				// createAssociation yields exactly two roles; both are registered under the
				// subtype.
				names.addElement(parent, (Element)tmp.item(0));
				names.addElement(parent, (Element)tmp.item(1));
				grandParent.appendChild(newRelationship);

				// On ajoute la contrainte d'integrite
				String icText="If instance of "+nameObj+" and of "+nameSupObj+" are linked, then they must have the same "+"TR_"+"id.";
				Element ic=createTextElement(root, root.getDocumentElement(), "integrityconstraint", icText);
				ic.setAttribute("name",nameObj + " isa "+ nameSupObj);
				// referto holds the subtype id and the supertype id separated by a space.
				ic.setAttribute("referto",parent.getAttribute("id")+" "+idref);
				n.removeChild(listp.item(0));
			}
			else
				// other children are dropped together with (n)
				n.removeChild(listp.item(0));
		}
		parent.removeChild(n);

		System.out.print("Applying rule G19: ");
		System.out.println("Transformation of an IsA link into a relationship");
		return true;
	}

}
