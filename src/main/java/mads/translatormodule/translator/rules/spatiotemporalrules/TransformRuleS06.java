/*
 * Replaces an attribute whose spatial domain has the generic complexgeo type with four optional
 * attributes: multipoint, multiline, multiorientedline and complexarea. Each has minimum
 * cardinality 0 and takes its maximum and type cardinality from a detached copy of the original.
 * The new attributes are recorded under the original in the name table and inserted in its place
 * before the original is removed. A constraint then states that only one of the four holds values
 * and that it must reach the original minimum. Any other tag, type or parent shape returns false.
 */
package mads.translatormodule.translator.rules.spatiotemporalrules;

import java.util.Vector;

import mads.translatormodule.translator.rules.TransformRule;
import mads.translatormodule.translator.utils.nametable.NameTable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Representation of the rule S6. 
 * @see TransformRule
 */
public final class TransformRuleS06 extends TransformRule {
	public boolean applyTransformRule( Document root, Element n, Node grandParent , NameTable names){
		if (!(n.getTagName().equals("spatialdomain"))) return false;
		if (!(n.getAttribute("type").equals("complexgeo"))) return false;

		Element schema=root.getDocumentElement();
		Vector theComplex= new Vector();
	Element pGrand = (Element) grandParent.getParentNode();
	// grandParent's parent must be the attribute being split; the cast above happens before this
	// check.
	if (!(pGrand.getTagName().equals("attribute"))) return false;
	Element ppGrand= (Element) pGrand.getParentNode();
	// The copy survives the removal below and still supplies the minimum cardinality for the
	// constraint text and the name for the constraint's own name.
	Element temp= (Element) pGrand.cloneNode(true);	
	String tempAttr=pGrand.getAttribute("id");
	
	// Unlike the geo split, each part keeps the original's type cardinality next to its maximum.
	Element newAttrmp= createAttribute(root,createCleanString(pGrand.getAttribute("name"),"TR_","_multipoint"),createCleanString(pGrand.getAttribute("name"),"TR_","_multipoint_"+random.nextLong()),"0",takeAttributeMaxCard(temp),takeAttributeTypeCard(temp),"predefineddomain","spatialdomain","multipoint","");
	theComplex.addElement(newAttrmp);
	names.addElement(pGrand, newAttrmp);
	Element newAttrml= createAttribute(root,createCleanString(pGrand.getAttribute("name"),"TR_","_multiline"),createCleanString(pGrand.getAttribute("name"),"TR_","_multiline_"+random.nextLong()),"0",takeAttributeMaxCard(temp),takeAttributeTypeCard(temp),"predefineddomain","spatialdomain","multiline","");
	theComplex.addElement(newAttrml);
	names.addElement(pGrand, newAttrml);
	Element newAttrmol= createAttribute(root,createCleanString(pGrand.getAttribute("name"),"TR_","_multiorientedline"),createCleanString(pGrand.getAttribute("name"),"TR_","_multiorientedline_"+random.nextLong()),"0",takeAttributeMaxCard(temp),takeAttributeTypeCard(temp),"predefineddomain","spatialdomain","multiorientedline","");
	theComplex.addElement(newAttrmol);
	names.addElement(pGrand, newAttrmol);
	Element newAttrca= createAttribute(root,createCleanString(pGrand.getAttribute("name"),"TR_","_complexarea"),createCleanString(pGrand.getAttribute("name"),"TR_","_complexarea_"+random.nextLong()),"0",takeAttributeMaxCard(temp),takeAttributeTypeCard(temp),"predefineddomain","spatialdomain","complexarea","");
	theComplex.addElement(newAttrca);
	names.addElement(pGrand, newAttrca);
	// put the new attributes in place of the original one
	for (int k=0;k<theComplex.size();k++){
		ppGrand.insertBefore((Element )theComplex.elementAt(k),pGrand);	
	}
	// The original's entry is dropped from the name table after its four mappings were added, and
	// before the node itself is removed.
	names.delElement(pGrand);
	ppGrand.removeChild(pGrand);
	

	String icText="Only one of the 4 attributes is valued; and when it is valued it has at least "+takeAttributeMinCard(temp)+" values";
	Element ic=createTextElement(root, schema, "integrityconstraint", icText);
	// Named after the attribute, like the constraint of a geo split.
	ic.setAttribute("name",("Complexgeo decomposition of " + temp.getAttribute("name")));
	// The referto value lists the four ids separated by spaces, complexarea first.
	ic.setAttribute("referto",newAttrca.getAttribute("id") +" "+newAttrml.getAttribute("id") +" "+ newAttrmol.getAttribute("id") +" "+ newAttrmp.getAttribute("id") );
	// appendChild on a node that already has a parent first detaches it, so the constraint ends up
	// as the schema's last child.
	schema.appendChild(ic);
	System.out.print("Applyin rule S6 : ");
	System.out.println("Transformation of the generic complex-geo spatial ADT");
	
	return true;
	

}

	
}
