/*
 * Replaces an attribute whose spatial domain has the generic geo type with eight optional
 * attributes, one for each concrete spatial type, placed where the original stood.
 * applyTransformRule checks that n is a geo spatialdomain and that grandParent's parent is an
 * attribute, and returns false otherwise. It builds the eight attributes from a detached copy of
 * the original, records each of them under the original in the name table and then drops the
 * original's own entry. It inserts them, removes the original and adds one integrity constraint
 * tying all eight ids together.
 */
package mads.translatormodule.translator.rules.spatiotemporalrules;

import java.util.Vector;

import mads.translatormodule.translator.rules.TransformRule;
import mads.translatormodule.translator.utils.nametable.NameTable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Representation of the rule S5. 
 * @see TransformRule
 */
public final class TransformRuleS05 extends TransformRule {
	public boolean applyTransformRule( Document root, Element n, Node grandParent , NameTable names) {
		if (!(n.getTagName().equals("spatialdomain"))) return false;
		if (!(n.getAttribute("type").equals("geo"))) return false;

		Vector theComplex= new Vector();
		Element schema=root.getDocumentElement();
	Element pGrand = (Element) grandParent.getParentNode();
	// The attribute being split is grandParent's parent; any other tag there ends the rule with no
	// change.
	if (!(pGrand.getTagName().equals("attribute"))) return false;
	Element ppGrand= (Element) pGrand.getParentNode();
	// A deep copy keeps the original's cardinalities readable after pGrand is removed; the
	// constraint text reads the minimum from it.
	Element temp= (Element) pGrand.cloneNode(true);	
	String tempAttr=pGrand.getAttribute("id");
		// Each part has minimum 0 and the original maximum, and its type cardinality is left
		// empty. The original minimum moves into the constraint text instead. Names are built by
		// createCleanString from the attribute name with prefix TR_ and a suffix such as _point.
		// Ids add a random long, so they differ between runs.
		Element newAttrp= createAttribute(root,createCleanString(pGrand.getAttribute("name"),"TR_","_point"),createCleanString(pGrand.getAttribute("name"),"TR_","_point_"+random.nextLong()),"0",takeAttributeMaxCard(temp),"","predefineddomain","spatialdomain","point","");
		names.addElement(pGrand, newAttrp);
		theComplex.addElement(newAttrp);
		Element newAttrl= createAttribute(root,createCleanString(pGrand.getAttribute("name"),"TR_","_line"),createCleanString(pGrand.getAttribute("name"),"TR_","_line_"+random.nextLong()),"0",takeAttributeMaxCard(temp),"","predefineddomain","spatialdomain","line","");
		names.addElement(pGrand, newAttrl);
		theComplex.addElement(newAttrl);
		Element newAttro= createAttribute(root,createCleanString(pGrand.getAttribute("name"),"TR_","_orientedline"),createCleanString(pGrand.getAttribute("name"),"TR_","_orientedline_"+random.nextLong()),"0",takeAttributeMaxCard(temp),"","predefineddomain","spatialdomain","orientedline","");
		names.addElement(pGrand, newAttro);
		theComplex.addElement(newAttro);
		Element newAttrsa= createAttribute(root,createCleanString(pGrand.getAttribute("name"),"TR_","_area"),createCleanString(pGrand.getAttribute("name"),"TR_","_area_"+random.nextLong()),"0",takeAttributeMaxCard(temp),"","predefineddomain","spatialdomain","area","");
		names.addElement(pGrand, newAttrsa);
		theComplex.addElement(newAttrsa);
		Element newAttrmp= createAttribute(root,createCleanString(pGrand.getAttribute("name"),"TR_","_multipoint"),createCleanString(pGrand.getAttribute("name"),"TR_","_multipoint_"+random.nextLong()),"0",takeAttributeMaxCard(temp),"","predefineddomain","spatialdomain","multipoint","");
		names.addElement(pGrand, newAttrmp);
		theComplex.addElement(newAttrmp);
		Element newAttrml= createAttribute(root,createCleanString(pGrand.getAttribute("name"),"TR_","_multiline"),createCleanString(pGrand.getAttribute("name"),"TR_","_multiline_"+random.nextLong()),"0",takeAttributeMaxCard(temp),"","predefineddomain","spatialdomain","multiline","");
		names.addElement(pGrand, newAttrml);
		theComplex.addElement(newAttrml);
		Element newAttrmol= createAttribute(root,createCleanString(pGrand.getAttribute("name"),"TR_","_multiorientedline"),createCleanString(pGrand.getAttribute("name"),"TR_","_multiorientedline_"+random.nextLong()),"0",takeAttributeMaxCard(temp),"","predefineddomain","spatialdomain","multiorientedline","");
		names.addElement(pGrand, newAttrmol);
		theComplex.addElement(newAttrmol);
		Element newAttrca= createAttribute(root,createCleanString(pGrand.getAttribute("name"),"TR_","_complexarea"),createCleanString(pGrand.getAttribute("name"),"TR_","_complexarea_"+random.nextLong()),"0",takeAttributeMaxCard(temp),"","predefineddomain","spatialdomain","complexarea","");
		names.addElement(pGrand, newAttrca);
		theComplex.addElement(newAttrca);
		// put the new attributes in place of the original one
		for (int k=0;k<theComplex.size();k++){
			ppGrand.insertBefore((Element )theComplex.elementAt(k),pGrand);	
		}
		// The original's name-table entry is deleted only after its eight mappings were added
		// above.
		names.delElement(pGrand);
		ppGrand.removeChild(pGrand);																		
		String icText="Only one of the 8 attributes is valued; and when it is valued it has at least "+takeAttributeMinCard(temp)+" values";
		Element ic=createTextElement(root, schema, "integrityconstraint", icText);
		// pGrand is detached but still carries its attributes, so its name can still be read.
		ic.setAttribute("name","Geo decomposition of " +pGrand.getAttribute("name"));
		// The eight ids are separated by spaces in an order that differs from the insertion order:
		// complexarea first, area last.
		ic.setAttribute("referto",newAttrca.getAttribute("id")+" "+newAttrl.getAttribute("id")+" "+newAttrml.getAttribute("id")+" "+newAttrmol.getAttribute("id")+" "+newAttrmp.getAttribute("id")+" "+newAttro.getAttribute("id")+" "+newAttrp.getAttribute("id")+" "+newAttrsa.getAttribute("id") );
		
		System.out.print("Applying rule S5 : ");
		System.out.println("Transformation of the generic geo spatial ADT");
		
		return true;
		

	}

}
