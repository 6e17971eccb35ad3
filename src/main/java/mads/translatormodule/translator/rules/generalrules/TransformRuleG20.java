/*
 * Replaces a "maybe" element with a new association between the two objects it references. Each
 * role is given cardinality 0..1. The association is registered in the name table and appended to
 * the maybe's parent before the maybe is removed.
 */
package mads.translatormodule.translator.rules.generalrules;

import mads.translatormodule.translator.rules.TransformRule;
import mads.translatormodule.translator.utils.nametable.NameTable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Transformation of a "maybe" link into relationship
 * 
 *
 */
public final class TransformRuleG20 extends TransformRule {


	public boolean applyTransformRule(Document root, Element n,Node grandParent, NameTable names) {

		if (!n.getTagName().equals("maybe"))
			return false;

		//!!! We suppose there are two objectref's (no more...)
		String idRefE="";
		String idRefF="";


		// The parent is kept because the new association is attached to it after n is gone.
		Element pere=(Element)n.getParentNode();
		Element newRelationship=null;
		NodeList objRefList=n.getElementsByTagName("objectref");

		// Only the first two objectref descendants are read, and any further ones are ignored. If
		// there are fewer than two, item() returns null and this line throws.
		idRefE=((Element)objRefList.item(0)).getAttribute("idref");
		idRefF=((Element)objRefList.item(1)).getAttribute("idref");
		// On cree l'association et on la rajoute au parent
		String name=createCleanString(getObjectByRef(root,idRefE).getAttribute("name")+"maybe"+getObjectByRef(root,idRefF).getAttribute("name"),"TR_","");
		// The id is the cleaned name plus "_" and a random long, so the same pair yields a
		// different id on each run.
		newRelationship=createAssociation(root,name,createCleanString(name,"","_"+random.nextLong()),idRefE,"0","1","",idRefF,"0","1","");

		// The name-table key is the readable "E maybe F" string, not the TR_-prefixed association
		// name.
		names.addElement(getObjectByRef(root,idRefE).getAttribute("name")+ " maybe " +getObjectByRef(root,idRefF).getAttribute("name"), newRelationship);
		pere.appendChild(newRelationship);
		pere.removeChild(n);

		System.out.println("Application de  G20");

		System.out.println("Transformation of a MayBe link into relationship");
		return true;
	}

}
