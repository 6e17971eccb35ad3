/*
 * Rewrites a continuous space-varying attribute into a set of point and value pairs. The result is
 * a complex attribute that keeps the old name and id, with cardinality 0 to n. Two integrity
 * constraints go with it: its points must lie inside the region named by n's first descendant
 * element, and they must be distinct. Timestamped attributes, other tags and other variance kinds
 * make the method return false without changing the document.
 */
package mads.translatormodule.translator.rules.spatiotemporalrules;

import java.util.Vector;

import mads.translatormodule.translator.rules.TransformRule;
import mads.translatormodule.translator.utils.nametable.NameTable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Representation of the rule S3. 
 * @see TransformRule
 */
public final class TransformRuleS03 extends TransformRule{
	public boolean applyTransformRule(Document root,Element n,Node grandParent,NameTable names){
		if (!n.getTagName().equals("spacevarying"))
			return false;
		// Only continuous variance passes here; discrete and step-wise are handled by rules S2 and
		// S4.
		if (spaceVarType(n)!=CONTINUOUS_SPATIAL_VARIANCE)
			return false;
		Element parent=(Element)n.getParentNode();
		Node temp=parent.getFirstChild();
		boolean done=false;
		while(temp!=null && !done) {
			if (temp.getNodeName().equals("timestamped"))
				done=true;
			temp=temp.getNextSibling();
		}
		// A timestamped child of parent marks a space- and time-varying attribute, which this rule
		// declines.
		if (done) return false; //timestamped attributes are not transformed by this rule
		Element parentArriere=(Element)(n.getParentNode().getParentNode().getParentNode());
		Element parentArAr=(Element)(n.getParentNode().getParentNode().getParentNode().getParentNode());
		Vector listAttr=new Vector();
		String name=((Element)grandParent).getAttribute("name");
		String id=((Element)grandParent).getAttribute("id");
		// The point component is mandatory, with cardinality 1 to 1, and each new id ends in a
		// fresh random long.
		listAttr.addElement(createAttribute(root,createCleanString("point","TR_",""),createCleanString("point","TR_","_"+random.nextLong()),"1","1","","predefineddomain","spatialdomain","point",""));
		listAttr.addElement(createAttributeByType(root,createCleanString("value","TR_",""),createCleanString("value","TR_","_"+random.nextLong()),takeAttributeMinCard((Element)grandParent),takeAttributeMaxCard((Element)grandParent),takeAttributeTypeCard((Element)grandParent),takeAttrTypeByDeclaration(parent)));
		Element newAttr=createComplexAttribute(root,name,id, "0", "n","set",listAttr);
		// Appending puts the replacement after the last child of parentArriere rather than where
		// the old attribute stood.
		parentArriere.appendChild(newAttr);

		// Both components are recorded under the old attribute, so name lookups made before this
		// rewrite can follow it.
		names.addElement((Element)grandParent,(Element)listAttr.elementAt(0));
		names.addElement((Element)grandParent,(Element)listAttr.elementAt(1));
		
		parentArriere.removeChild(grandParent);
		
		String icText = "The points of attribute " + name + " must be inside " + ((Element)n.getElementsByTagName("*").item(0)).getTagName()+".";
		Element ic=createTextElement(root,root.getDocumentElement(),"integrityconstraint",icText);
		ic.setAttribute("name", ("Valid points of "+name));
		ic.setAttribute("referto",id);
		icText = "The points must be different.";
		ic=createTextElement(root,root.getDocumentElement(),"integrityconstraint",icText);
		ic.setAttribute("name", ("Points in "+name));
		ic.setAttribute("referto",id);
		
		System.out.print("Applying rule S3 : ");
		System.out.println("Transformation of a continuous space-varying attribute");
		return true;
	}
}
