package mads.translatormodule.translator.rules.generalrules;

import mads.translatormodule.translator.rules.TransformRule;
import mads.translatormodule.translator.utils.nametable.NameTable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * !! ATTENTION : Generation can NOT be transformed in a unique transformation rule !!
 * 
 * Transformation of generations ("generationrel's") which are NOT "set-to-set's" into associations.
 * 
 */
public final class TransformRuleG17 extends TransformRule
{


	public boolean applyTransformRule(Document root, Element n,Node grandParent, NameTable names){
		// We check if (n) is an "generationrel"
		if (!n.getTagName().equals("generationrel"))
			return false;

		// We check if (n) is a generation which is not "set-to-set" :
		if (typeOfGenRel(n)!=SIMPLE_GENERATION) 
			return false;

		// We transform (n) in "association" :
		Element parent=(Element)n.getParentNode();
		parent.replaceChild(transformRelationToAssociation(root,n,"generationrel"),n);

		//We add the conceptual constraint :
		Element gParent=(Element)parent.getParentNode();
		String icText="If "+gParent.getAttribute("name")+" is temporal, and is linked through deleted source role to any object, then when "+gParent.getAttribute("name")+" is disabled then the objects must be disabled too.";
		// The constraint is appended under the document element and linked back through referto.
		Element ic=createTextElement(root, root.getDocumentElement(), "integrityconstraint", icText);	
		ic.setAttribute("name","Generation "+gParent.getAttribute("name"));
		ic.setAttribute("referto",gParent.getAttribute("id"));

		System.out.print("Applying rule G17: ");
		System.out.println("Transformation of 'simple' generations (i.e. that are not 'set-to-set')");
		return true;
	}

}
