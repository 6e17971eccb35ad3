package mads.translatormodule.translator.rules.spatiotemporalrules;

import java.util.Vector;

import mads.translatormodule.translator.rules.TransformRule;
import mads.translatormodule.translator.utils.nametable.NameTable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Rule to process the stepwise timestamped: attribute with cardinality with component temporaldomain with
 * stepwise attribute (for simple values).
 * transform the attribute into composite attribute and add a integrity constraint.
 */
public final class TransformRuleT04 extends TransformRule {

    public TransformRuleT04() {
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
        if (!varyingType(n, "timestamped").equals("stepwise")) {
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
        // id holds the interval id, then the value id, then parArAr's id as the constraint target.
        String name,id;
        Element e;
        {
            // make interval's id
            id = createCleanString(parArAr.getAttribute("name")+".interval","",
                    "_" + random.nextLong());
            // make complex attribute
            Element complex = doc.createElement("complexattribute");
            // make time interval attribute
            e = createAttribute(doc,
                        createCleanString("interval", "TR_", ""), id, "1", "1", "",
                        "predefineddomain", "temporaldomain", "interval", "");
            // make value's id
            id = createCleanString(parArAr.getAttribute("name") + ".value", "",
                    "_" + random.nextLong());
            // add interval to complex
            complex.appendChild(e);
            // add interval to name table
            table.addElement((Element)grandParent, e);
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
            // add complex attribute to parent
            parent.appendChild(complex);
        }
        {
            // TODO: use a "transform list hiden attribute with cardinality" here
            // set the new type of the attribute
            Element card = (Element)parent.getElementsByTagName("cardinality").item(0);
            // Document order finds a cardinality already under parent before any inside the
            // appended complex; the bounds become 0..n, one entry per step.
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
            Element ic = createTextElement(doc,doc.getDocumentElement(),
                    "integrityconstraint",ICtext);
            // n's first element child (comments are passed over) names the set the values must lie in.
            ic.setAttribute("name", "Valid points of " + name);
            ic.setAttribute("referto", id);

            // ic to check that all intervals are disjoint
            ICtext = "The intervals must be disjoint.";
            // The complex pairs each value with an interval attribute, so this constraint asks for
            // disjoint intervals; both constraints refer to parArAr's id.
            ic = createTextElement(doc,doc.getDocumentElement(),
                    "integrityconstraint",ICtext);
            ic.setAttribute("name", "Points in " + name);
            ic.setAttribute("referto", id);
        }
        // remove old attribute
        parent.removeChild(n);
        // report
        System.out.println("Applying rule T04");
        return true;
    }
}
