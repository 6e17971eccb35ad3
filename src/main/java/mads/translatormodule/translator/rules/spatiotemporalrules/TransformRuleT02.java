package mads.translatormodule.translator.rules.spatiotemporalrules;

import java.util.Vector;

import mads.translatormodule.translator.rules.TransformRule;
import mads.translatormodule.translator.utils.nametable.NameTable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Rule to process the discrete timestamped: attribute with cardinality with component temporaldomain with
 * noninterpolation discrete attribute (for simple values).
 * transform the attribute into composite attribute and add a integrity constraint.
 */
public final class TransformRuleT02 extends TransformRule {

    public TransformRuleT02() {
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
        // Nothing is changed until all four checks pass; a failed check returns false and leaves
        // the tree as it was.
        if (!n.getTagName().equals("timestamped")) {
            return false;
        }
        if (!varyingType(n, "timestamped").equals("discrete")) {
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
        Vector actions = new Vector();
        // id is reused: first the instant id, then the value id, then parArAr's id as the
        // constraint target.
        String name,id;
        Element complex, e;
        {
            // make instant's id
            id = createCleanString(parArAr.getAttribute("name")+".instant","","_" + random.nextLong());
            // make complex attribute
            complex = doc.createElement("complexattribute");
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
            // add value to complex
            complex.appendChild(e);
            // add value to name table
            table.addElement((Element)grandParent,e);
        }
        parent.appendChild(complex);
        {
            // The search runs in document order and complex was appended last, so a cardinality
            // already under parent is found before any in the new attributes.
            Element card = (Element)parent.getElementsByTagName("cardinality").item(0);
            // Each timestamp gives one list entry, so the bounds become 0..n.
            card.setAttribute("type", "list");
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
            Element ic = createTextElement(doc, doc.getDocumentElement(),
                    "integrityconstraint", ICtext);
            // n's first element child (comments are passed over) names the set the instants must lie in.
            ic.setAttribute("name", "Valid points of " + name);
            ic.setAttribute("referto", id);

            // ic to check if all instants are different
            ICtext = "The points must be different.";
            ic = createTextElement(doc, doc.getDocumentElement(),
                    "integrityconstraint", ICtext);
            ic.setAttribute("name", "Points in " + name);
            ic.setAttribute("referto", id);

        }
        // remove elements
        parent.removeChild(n);
        // report
        System.out.println("Applying rule T02");
        return true;
    }
}
