/*
 * Rewrites a step-wise space-varying attribute into a set of pairs, each pairing an area-valued
 * extent with a value. It reads the old name, id and cardinalities, builds the two-component
 * complex attribute and maps the old attribute to both components. It then swaps the new attribute
 * for the old one under the old attribute's parent and adds two constraints referring to the
 * reused id. It returns false without changes when n is not a step-wise spacevarying element or
 * its parent has a timestamped child.
 */
package mads.translatormodule.translator.rules.spatiotemporalrules;

import java.util.Vector;

import mads.translatormodule.translator.rules.TransformRule;
import mads.translatormodule.translator.utils.nametable.NameTable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Representation of the rule S4. 
 * @see TransformRule
 */
public final class TransformRuleS04 extends TransformRule{
	public boolean applyTransformRule(Document root,Element n,Node grandParent,NameTable names) {
		if (!n.getTagName().equals("spacevarying"))
			return false;
		// Only step-wise variance qualifies; discrete and continuous variance are handled by rules
		// S2 and S3.
		if (spaceVarType(n)!=STEPWISE_SPATIAL_VARIANCE)
			return false;
		Element parent=(Element)n.getParentNode();
		Node temp=parent.getFirstChild();
		boolean done=false;
		while(temp!=null && !done) {
			if (temp.getNodeName().equals("timestamped"))
				done=true;
			temp=temp.getNextSibling();
		}
		if (done) return false; //timestamped attributes are not transformed by this rule
		// This takes grandParent's own parent, so the removal below always finds grandParent among
		// the children.
		Element parentArriere=(Element)(grandParent.getParentNode());
		Element ppArriere=(Element)(parentArriere.getParentNode());
		Vector listAttr=new Vector();
		String name=((Element)grandParent).getAttribute("name");
		String id=((Element)grandParent).getAttribute("id");
		// An area extent takes the place of the point component used in rules S2 and S3, since
		// each value holds over a region.
		listAttr.add(createAttribute(root,createCleanString("extent","TR_",""),createCleanString("extent","TR_","_"+random.nextLong()),"1","1","","predefineddomain","spatialdomain","area",""));
		listAttr.add(createAttributeByType(root,createCleanString("value","TR_",""),createCleanString("value","TR_","_"+random.nextLong()),takeAttributeMinCard((Element)grandParent),takeAttributeMaxCard((Element)grandParent),takeAttributeTypeCard((Element)grandParent),takeAttrTypeByDeclaration(parent)));
		// The set has cardinality 0 to n, and the old id is reused so both constraints refer to
		// it.
		Element newAttr=createComplexAttribute(root,name,id, "0", "n","set",listAttr);
		names.addElement((Element)grandParent,(Element)listAttr.elementAt(0));
		names.addElement((Element)grandParent,(Element)listAttr.elementAt(1));
		
		
		// The old attribute is removed before the new one is appended, so no two siblings share
		// the id at any moment. The new attribute goes to the end of the list.
		parentArriere.removeChild(grandParent);
		parentArriere.appendChild(newAttr);
		
		// n's first element child (comments are passed over) names the region in the constraint text.
		String icText = "The points of attribute " + name + " must be inside " + ((Element)n.getElementsByTagName("*").item(0)).getTagName()+".";
		Element ic=createTextElement(root,root.getDocumentElement(),"integrityconstraint",icText);
		ic.setAttribute("name", ("Valid points of "+name));
		ic.setAttribute("referto",id);
		icText = "The points must be different.";
		ic=createTextElement(root,root.getDocumentElement(),"integrityconstraint",icText);
		ic.setAttribute("name", ("Points in "+name));
		ic.setAttribute("referto",id);
		
		System.out.print("Applying rule S4 : ");
		System.out.println("Transformation of a step-wise space-varying attribute");
		return true;
	}

}
