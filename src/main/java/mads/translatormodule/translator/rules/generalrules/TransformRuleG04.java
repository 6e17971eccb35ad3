/*
 * Flattens a complex attribute for which choiceG4orG5 returns 11. Each direct attribute child is
 * cloned into the type holding the complex attribute and renamed <attribute>_<component>, keeping
 * its own type, min and max cardinality; the complex attribute is then removed. For example,
 * address with street and city becomes address_street and address_city.
 */
package mads.translatormodule.translator.rules.generalrules;

import mads.translatormodule.translator.rules.TransformRule;
import mads.translatormodule.translator.utils.nametable.NameTable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class TransformRuleG04 extends TransformRule {
	public boolean applyTransformRule(Document root, Element elem, Node grandParent,
			NameTable names) {

		if (!(elem.getTagName().equals("complexattribute")
				&&choiceG4orG5(elem).equals("11"))) {
			return false;
		}

		System.out.println("Application de G4");
		//chaque composante de l'attribut complexe est copiee dans le type parent
		//sous le nom <attribut>_<composante>
		
		Element parentType=(Element)grandParent.getParentNode();
		Element parentArriere=(Element)parentType.getParentNode();

		
		
		NodeList list=elem.getChildNodes();
		
		for (int i=0; i<list.getLength();i++){
			if (list.item(i).getNodeType()==Node.ELEMENT_NODE){
				Element child=(Element)list.item(i);
				if (child.getTagName().equals("attribute")){
					Element attr=(Element)child.cloneNode(true);
					attr = changeAttribute(attr, ((Element)grandParent).getAttribute("name")+"_"+child.getAttribute("name"), parentArriere.getAttribute("name")+"."
							+((Element)grandParent).getAttribute("name")+"_"+child.getAttribute("name"), takeAttributeTypeCard(child),takeAttributeMinCard(child),takeAttributeMaxCard(child));
					// Clones go to parentType, not elem, so the live child list being walked does
					// not change; the complex attribute is removed only after the loop.
					parentType.appendChild(attr);
				}
			}
		}
		//supprime l'element complexe
		 parentType.removeChild(grandParent);

		return true;

	}

}
