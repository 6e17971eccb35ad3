/*
 * Same flattening as G04, for a complex attribute where choiceG4orG5 returns 01: each direct
 * attribute child is cloned into the enclosing type as <attribute>_<component>, then the complex
 * attribute is removed. The difference is that every copied component gets min cardinality 0 while
 * keeping its type and max, so a component like city becomes optional.
 */
package mads.translatormodule.translator.rules.generalrules;

import mads.translatormodule.translator.rules.TransformRule;
import mads.translatormodule.translator.utils.nametable.NameTable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class TransformRuleG05 extends TransformRule {
	public boolean applyTransformRule(Document root, Element elem, Node grandParent,
			NameTable names) {
		if (!(elem.getTagName().equals("complexattribute")
				&&choiceG4orG5(elem).equals("01"))) {
			return false;
		}

		System.out.println("Application de G5");
		//chaque composante de l'attribut complexe est copiee dans le type parent
		//sous le nom <attribut>_<composante>, avec une cardinalite minimale de 0
		
		Element parentType=(Element)grandParent.getParentNode();
		Element parentArriere=(Element)parentType.getParentNode();

		
		
		NodeList list=elem.getChildNodes();
		
		for (int i=0; i<list.getLength();i++){
			if (list.item(i).getNodeType()==Node.ELEMENT_NODE){
				Element child=(Element)list.item(i);
				if (child.getTagName().equals("attribute")){
					Element attr=(Element)child.cloneNode(true);
					// The second name argument puts parentArriere's name and a dot in front, e.g.
					// X.address_city when parentArriere is named X.
					attr = changeAttribute(attr, ((Element)grandParent).getAttribute("name")+"_"+child.getAttribute("name"), parentArriere.getAttribute("name")+"."
							+((Element)grandParent).getAttribute("name")+"_"+child.getAttribute("name"), takeAttributeTypeCard(child), "0",takeAttributeMaxCard(child));
					parentType.appendChild(attr);
				}
			}
		}
		//supprime l'element complexe
		 parentType.removeChild(grandParent);

		return true;

	}

}
