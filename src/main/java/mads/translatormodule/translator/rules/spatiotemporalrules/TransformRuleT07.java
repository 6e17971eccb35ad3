package mads.translatormodule.translator.rules.spatiotemporalrules;

import mads.translatormodule.translator.rules.TransformRule;
import mads.translatormodule.translator.utils.nametable.NameTable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Rule to keep only two simple temporal attributes: applied to nested attributes with temporal domain and simpletime type.
 */
public final class TransformRuleT07 extends TransformRule {

    public TransformRuleT07() {}

    /**
     * Keep only two simple temporal attributes: applied to nested attributes with temporal domain and simpletime type.
     *
     * @param doc
     * @param n
     * @param grandParent
     * @param table
     * @return if rule was triggered
     */
    public boolean applyTransformRule(Document doc, Element n, Node grandParent, NameTable table) {
        if (!n.getTagName().equals("temporaldomain")) return false;
        // Only simpletime attributes are split, into instant and interval copies of pGrand placed
        // in ppGrand.
        if (!n.getAttribute("type").equals("simpletime")) return false;
        Element pGrand = (Element) grandParent.getParentNode();
        if (!pGrand.getTagName().equals("attribute")) return false;
        Element ppGrand = (Element) pGrand.getParentNode();

        Element e, e2;
        Element card;
        String attrName = pGrand.getAttribute("name");
        // Ids take a TR_ prefix and no dot; attribute A gives the inputs "TR_", "A" and
        // ".instant_<long>".
        String idBase = attrName;
        {
            // extract current limits
            card = (Element) ((Element) grandParent).getElementsByTagName("cardinality").item(0);
            e = (Element) card.getElementsByTagName("min").item(0);
            String min = e.getAttribute("value");
            // Min is set to 0 before cloning, so both copies start at 0; the old min survives only
            // in the constraint text.
            e.setAttribute("value", "0");

            // make instant attribute
            String id1;
            {
                // clone e modify it and add it to ppGrand
                e = (Element) pGrand.cloneNode(true);
                e.setAttribute("name", createCleanString(attrName, "TR_", ".instant"));
                id1 = createCleanString(idBase, "TR_", ".instant_" + random.nextLong());
                e.setAttribute("id", id1);
                // The first temporaldomain in the clone is retyped; this is n's copy only if n is
                // the first one in pGrand.
                e2 = (Element) e.getElementsByTagName("temporaldomain").item(0);
                e2.setAttribute("type", "instant");
                // With no method, item(0) is null and insertBefore appends; a method deeper than a
                // direct child of ppGrand throws.
                ppGrand.insertBefore(e, ppGrand.getElementsByTagName("method").item(0));
                table.addElement(pGrand, e);
            }

            // make interval attribute
            String id2;
            {
                // clone e modify it and add it to ppGrand
                e = (Element) pGrand.cloneNode(true);
                e.setAttribute("name", createCleanString(attrName, "TR_", ".interval"));
                id2 = createCleanString(idBase, "TR_", ".interval_" + random.nextLong());
                e.setAttribute("id", id2);
                e2 = (Element) e.getElementsByTagName("temporaldomain").item(0);
                e2.setAttribute("type", "interval");
                ppGrand.insertBefore(e, ppGrand.getElementsByTagName("method").item(0));
                table.addElement(pGrand, e);
            }

            // create the IC text
            String icText = "Only one of the 2 attributes is valued; and "+
                  "when it is valued it has at least "+min+" values";

            // generate the new ic
            Element ic = createTextElement(doc,doc.getDocumentElement(), "integrityconstraint", icText);

            // set ic parameters
            ic.setAttribute("name", "SimpleTime decomposition of "+pGrand.getAttribute("name"));
            // set targets of ic
            ic.setAttribute("referto", id1+" "+id2);
        }
        // free name
        table.delElement(pGrand);
        // remove elements
        ppGrand.removeChild(pGrand);
        // report
        System.out.println("Applying rule T07");
        return true;
    }
}
