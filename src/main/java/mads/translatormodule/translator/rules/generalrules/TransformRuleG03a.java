package mads.translatormodule.translator.rules.generalrules;

import mads.translatormodule.translator.rules.TransformRule;
import mads.translatormodule.translator.utils.nametable.NameTable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Handles a list cardinality whose max is anything but the literal "1", including "n", on a simple
 * attribute: the list becomes a set, and a complex attribute with "sequence" (integer, 1..1) and
 * "valeur" components is added to the declaration.
 */
public final class TransformRuleG03a extends TransformRule {

	public boolean applyTransformRule(Document root, Element elem, Node grandParent,
			NameTable names) {
		//verif si activer
		//le domaine possede une card list mais maximun > 1
		if (!(elem.getTagName().equals("cardinality")
				&&elem.getAttribute("type").equals("list")
				&&!takeMaxCard(elem).equals("1")
				&&((Element)(elem.getParentNode())).getTagName().equals("attributedeclaration")
				&&!(((Element)(grandParent.getParentNode())).getTagName().equals("complexattribute")))){
			return false;
		}

		Element parentParentAttr =(Element)grandParent.getParentNode(); //recupere l'attribut
		Element parentObj= (Element)parentParentAttr.getParentNode();

		System.out.println("Application de G3a");

		Element parent = (Element)(elem.getParentNode());	//recupere le domaine de cet attribut
		Element complexeAttr=root.createElement("complexattribute");
		// Component ids are prefixed with the name of the element two levels above grandParent.
		Element attr1 = createAttribute(root, "sequence", parentObj.getAttribute("name")+".sequence", "1", "1", "", "predefineddomain","basicdomain", "integer", "");
		Element attr2 = createAttributeByType(root, "valeur", parentObj.getAttribute("name")+".valeur", "1","1", "", takeAttrTypeByDeclaration(parent));

		complexeAttr.appendChild(attr1);
		complexeAttr.appendChild(attr2);

		//transformer la card sur le domaine de list en set
		elem.setAttribute("type", "set");
		//On ajoute cet attribut complexe au domaine
		parent.appendChild(complexeAttr);

		return true;
	}

}
