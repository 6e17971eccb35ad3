/*
 * Replaces an attribute whose spatial domain has the generic simplegeo type with four optional
 * attributes: point, line, orientedline and area. They go where the original attribute stood. Each
 * copies the maximum and type cardinality from a deep copy of the original but has minimum 0. The
 * name table maps the original to each part before its own entry is deleted. A constraint
 * referring to all four ids then records that only one is valued and that it must reach the
 * original minimum. The method returns false, with no change, when n is not a simplegeo
 * spatialdomain or grandParent's parent is not an attribute.
 */
package mads.translatormodule.translator.rules.spatiotemporalrules;

import java.util.Vector;

import mads.translatormodule.translator.rules.TransformRule;
import mads.translatormodule.translator.utils.nametable.NameTable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Representation of the rule S7. 
 * @see TransformRule
 */
public final class TransformRuleS07 extends TransformRule {
	public boolean applyTransformRule( Document root, Element n, Node grandParent, NameTable names ){
		
		if (!(n.getTagName().equals("spatialdomain"))) return false;
		if (!(n.getAttribute("type").equals("simplegeo"))) return false;
		
	Vector theComplex= new Vector();
	Element pGrand = (Element) grandParent.getParentNode();
	// This check keeps the rule off domains that are not declared directly inside an attribute.
	if (!(pGrand.getTagName().equals("attribute"))) return false;
	Element ppGrand= (Element) pGrand.getParentNode();
	Element schema=root.getDocumentElement();
	// The detached copy still gives the cardinalities and name after pGrand leaves the tree.
	Element temp= (Element) pGrand.cloneNode(true);	
	String tempAttr=pGrand.getAttribute("id");
	// Minimum 0 lets three parts stay empty while one holds the values; the original minimum moves
	// into the constraint text.
	Element newAttrp= createAttribute(root,createCleanString(pGrand.getAttribute("name"),"TR_","_point"),createCleanString(pGrand.getAttribute("name"),"TR_","_point_"+random.nextLong()),"0",takeAttributeMaxCard(temp),takeAttributeTypeCard(temp),"predefineddomain","spatialdomain","point","");
	theComplex.addElement(newAttrp);
	names.addElement(pGrand, newAttrp);
	Element newAttrl= createAttribute(root,createCleanString(pGrand.getAttribute("name"),"TR_","_line"),createCleanString(pGrand.getAttribute("name"),"TR_","_line_"+random.nextLong()),"0",takeAttributeMaxCard(temp),takeAttributeTypeCard(temp),"predefineddomain","spatialdomain","line","");
	theComplex.addElement(newAttrl);
	names.addElement(pGrand, newAttrl);
	Element newAttro= createAttribute(root,createCleanString(pGrand.getAttribute("name"),"TR_","_orientedline"),createCleanString(pGrand.getAttribute("name"),"TR_","_orientedline_"+random.nextLong()),"0",takeAttributeMaxCard(temp),takeAttributeTypeCard(temp),"predefineddomain","spatialdomain","orientedline","");
	theComplex.addElement(newAttro);
	names.addElement(pGrand, newAttro);
	Element newAttrsa= createAttribute(root,createCleanString(pGrand.getAttribute("name"),"TR_","_area"),createCleanString(pGrand.getAttribute("name"),"TR_","_area_"+random.nextLong()),"0",takeAttributeMaxCard(temp),takeAttributeTypeCard(temp),"predefineddomain","spatialdomain","area","");
	theComplex.addElement(newAttrsa);
	names.addElement(pGrand, newAttrsa);
	// put the new attributes in place of the original one
	for (int k=0;k<theComplex.size();k++){
		ppGrand.insertBefore((Element )theComplex.elementAt(k),pGrand);		
	}
	// The mappings for all four parts were added above, before the original's entry is deleted
	// here.
	names.delElement(pGrand);
	ppGrand.removeChild(pGrand);																		

	String icText="Only one of the 4 attributes is valued; and when it is valued it has at least "+takeAttributeMinCard(temp)+" values";
	Element ic=createTextElement(root, schema, "integrityconstraint", icText);
	ic.setAttribute("name",("Simplegeo decomposition of " + temp.getAttribute("name")));
	// The ids are listed in insertion order and separated by spaces.
	ic.setAttribute("referto",newAttrp.getAttribute("id") +" "+newAttrl.getAttribute("id") +" "+ newAttro.getAttribute("id") +" "+ newAttrsa.getAttribute("id") );
	// Appending a node that already has a parent moves it, so the constraint ends up as the last
	// child of schema.
	schema.appendChild(ic);
	System.out.print("Applying rule S7 : ");
	System.out.println("Transformation of the generic simple-geo spatial ADT");
	
	return true;
	

}

	
}
