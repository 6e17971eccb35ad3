package mads.translatormodule.translator.rules.spatiotemporalrules;

import mads.translatormodule.translator.rules.TransformRule;
import mads.translatormodule.translator.utils.nametable.NameTable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Rule to process the continuous timestamped: attribute with cardinality with component temporaldomain with
 * continuous attribute (for simple values).
 * transform the attribute into composite attribute and add a integrity constraint.
 */
public final class TransformRuleT03 extends TransformRule {

    public TransformRuleT03() {
    }

    /**
     * Hide Non-space Attribute parameter rule: check if attribute parameter is non space type.
     * transform the attribute into composite attribute and add a integrity constraint.
     * @param n
     * @param grandParent
     * @param table
     * @return true: if rule was activated.
     */
    public boolean applyTransformRule(Document doc, Element n, Node grandParent, NameTable table) {
        // No change is made before all four checks pass; each failure returns false with the tree
        // as it was.
        if (!n.getTagName().equals("timestamped")) {
            return false;
        }
        if (!varyingType(n, "timestamped").equals("continuous")) {
            return false;
        }
        Element parent = (Element)n.getParentNode();
        if (!parent.getTagName().equals("attributedeclaration")) {
            return false;
        }
        // The search covers all descendants, so a spacevarying anywhere under the declaration
        // makes the rule decline.
        if (parent.getElementsByTagName("spacevarying").getLength() != 0) {
            return false;
        }
        // Both casts require element ancestors; parArAr's name seeds the new ids, and its name and
        // id go into the constraints.
        Element parArriere = (Element)grandParent.getParentNode();
        Element parArAr = (Element)parArriere.getParentNode();
        // id is overwritten in turn with the instant id, the value id, grandParent's id and
        // finally parArAr's id, which is the only one the constraints use.
        String name,id;
        Element e;
        {
            // make instant's id
            id = createCleanString(parArAr.getAttribute("name")+".instant","","_"+random.nextLong());
            // make complex attribute
            Element complex = doc.createElement("complexattribute");
            // make time instant attribute
            e = createAttribute(doc, createCleanString("instant","TR_",""),id,"1","1","","predefineddomain","temporaldomain","instant","");
            // make value's id
            id = createCleanString(parArAr.getAttribute("name")+".value","","_"+random.nextLong());
            // add instant to complex
            complex.appendChild(e);
            // add instant to name table
            table.addElement((Element)grandParent,e);
            // make the value attribute with the cardinality and type of the original attribute
            e = createAttributeByType(doc,createCleanString("value","TR_",""),id,
                    takeAttributeMinCard((Element)grandParent),
                    takeAttributeMaxCard((Element)grandParent),
                    takeAttributeTypeCard((Element)grandParent),
                    takeAttrTypeByDeclaration(parent));
            // save original id
            id = ((Element)grandParent).getAttribute("id");
            // add value to complex
            complex.appendChild(e);
            // add value to name table
            table.addElement((Element)grandParent,e);
            // add complex attribute to parent
            parent.appendChild(complex);
        }
        {
            // TODO: use a "transform list hiden attribute with cardinality" here
            // set the new type of the attribute
            Element card = (Element)parent.getElementsByTagName("cardinality").item(0);
            // complex is already appended, but document order still finds a cardinality already
            // under parent first; a missing cardinality, min or max throws.
            card.setAttribute("type", "list");
            // The bounds become 0..n, one list entry per timestamp; the original bounds went to
            // the value attribute.
            e = (Element)card.getElementsByTagName("min").item(0);
            e.setAttribute("value", "0");
            e = (Element)card.getElementsByTagName("max").item(0);
            e.setAttribute("value", "n");
        }
        {
            // save name and id of the attribute name test below
            name = parArAr.getAttribute("name");
            id = parArAr.getAttribute("id");
            // text of the text ic
            String ICtext = "The instants of attribute " + name + " must be inside " +
                    ((Element)n.getElementsByTagName("*").item(0)).getTagName() + ".";
            // ic to ensure that instant attributes are 'insideset'
            Element ic = createTextElement(doc,doc.getDocumentElement(),
                    "integrityconstraint",ICtext);
            // n's first element child (comments are passed over) names the set the instants must lie in.
            ic.setAttribute("name", "Valid points of "+name);
            ic.setAttribute("referto", id);

            // ic to check if all instants are different
            ICtext = "The points must be different.";
            ic = createTextElement(doc,doc.getDocumentElement(),
                    "integrityconstraint",ICtext);
            ic.setAttribute("name", "Points in "+name);
            ic.setAttribute("referto", id);
        }
        // remove old attribute
        parent.removeChild(n);
        // report
        System.out.println("Applying rule T03");
        return true;
    }
}
