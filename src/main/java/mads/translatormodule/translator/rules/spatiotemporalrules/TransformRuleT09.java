package mads.translatormodule.translator.rules.spatiotemporalrules;

import mads.translatormodule.translator.rules.TransformRule;
import mads.translatormodule.translator.utils.nametable.NameTable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Rule to keep start and end attributes only: applied to nested attributes with temporal domain and
 * interval type.
 */
public final class TransformRuleT09 extends TransformRule {

    public TransformRuleT09() {}

    /**
     * Keep start and end attributes only: applied to nested attributes with temporal domain and interval type.
     *
     * @param doc
     * @param n
     * @param grandParent
     * @param table
     * @return if rule was triggered
     */
    public boolean applyTransformRule(Document doc, Element n, Node grandParent, NameTable table) {
        if (!n.getTagName().equals("temporaldomain")) return false;
        // Only interval attributes; the value becomes a complex of start and end instants, each
        // with cardinality 1..1.
        if (!n.getAttribute("type").equals("interval")) return false;
        Element pGrand = (Element) grandParent.getParentNode();
        if (!pGrand.getTagName().equals("attribute")) return false;

        Element e;
        String idBase;
        {
            // make complex attribute
            Element complex = doc.createElement("complexattribute");
            // make the start attribute
            idBase = pGrand.getAttribute("name");
            e = createAttribute(doc,
                createCleanString("start", "TR_", ""),
                createCleanString(idBase, "", ".start_" + random.nextLong()), "1", "1", "",
                "predefineddomain", "temporaldomain", "instant", "");
            // The id is read back from the created element, so the constraint refers to whatever
            // createAttribute stored.
            String ref1 = e.getAttribute("id");
            // add e to complexattribute
            complex.appendChild(e);
            // add it to name table
            table.addElement(pGrand, e);

            // make the end attribute
            e = createAttribute(doc,
                createCleanString("end", "TR_", ""),
                createCleanString(idBase, "", ".end_" + random.nextLong()), "1", "1", "",
                "predefineddomain", "temporaldomain", "instant", "");
            // Both ids go into referto, space-separated, so the constraint targets the two new
            // attributes rather than pGrand.
            String ref2 = e.getAttribute("id");
            // add e to complexattribute
            complex.appendChild(e);
            // add it to name table
            table.addElement(pGrand, e);

            // make the IC text
            String name = pGrand.getAttribute("name");
            String id = pGrand.getAttribute("id");
            // For attribute Stay the condition reads Stay.TR_start <= Stay.TR_end.
            String ICtext = "For each value of the attribute "+name+", "+name+
                    "."+"TR_"+"start <= "+name+"."+"TR_"+"end must hold.";

            // generate the new ic
            Element ic = createTextElement(doc,doc.getDocumentElement(), "integrityconstraint", ICtext);

            // set ic parameters
            ic.setAttribute("name", "Interval decomposition of "+name);
            // set target of ic
            ic.setAttribute("referto", ref1+" "+ref2);
            // append new complex attribute
            grandParent.appendChild(complex);
        }
        // remove elements
        grandParent.removeChild(n.getParentNode());
        // report
        System.out.println("Applying rule T09");
        // n's parent was detached from grandParent just above; it must have been a direct child,
        // or removeChild throws before this point.
        return true;
    }
}
