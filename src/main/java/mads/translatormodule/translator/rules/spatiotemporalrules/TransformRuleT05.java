package mads.translatormodule.translator.rules.spatiotemporalrules;

import mads.translatormodule.translator.rules.TransformRule;
import mads.translatormodule.translator.utils.nametable.NameTable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Rule to keep only four simple temporal attributes: applied to nested attributes with temporal domain and
 * temporal type.
 */
public final class TransformRuleT05 extends TransformRule {

    public TransformRuleT05() {}

    /**
     * Keep only four simple temporal attributes: applied to nested attributes with temporal domain and temporal type.
     *
     * @param doc
     * @param n
     * @param grandParent
     * @param table
     * @return if rule was triggered
     */
    public boolean applyTransformRule(Document doc, Element n, Node grandParent, NameTable table) {
        // Only attributes typed temporal are split; pGrand is the attribute itself, and ppGrand
        // receives the four replacements.
        if (!n.getTagName().equals("temporaldomain")) return false;
        if (!n.getAttribute("type").equals("temporal")) return false;
        Element pGrand = (Element) grandParent.getParentNode();
        if (!pGrand.getTagName().equals("attribute")) return false;
        Element ppGrand = (Element) pGrand.getParentNode();

        Element e, e2;
        Element card;
        String attrName = pGrand.getAttribute("name");
        // Worked inputs for attribute A: base "A" with suffixes ".instant_<long>",
        // ".interval_<long>", ".instantset_<long>" and ".intervalset_<long>".
        String idBase = pGrand.getAttribute("name");
        {
            // extract current limits
            card = (Element) ((Element) grandParent).getElementsByTagName("cardinality").item(0);
            e = (Element) card.getElementsByTagName("min").item(0);
            String min = e.getAttribute("value");
            // Min is read, then set to 0 before any clone is made. cloneNode(true) copies the
            // current state, so every replacement starts at 0, and the old min survives only in
            // the constraint text.
            e.setAttribute("value", "0");

            // make instant attribute
            String id1;
            {
                // clone e modify it and add it to ppGrand
                e = (Element) pGrand.cloneNode(true);
                e.setAttribute("name", createCleanString(attrName, "TR_", ".instant"));
                id1 = createCleanString(idBase, "", ".instant_" + random.nextLong());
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
                id2 = createCleanString(idBase, "", ".interval_" + random.nextLong());
                e.setAttribute("id", id2);
                e2 = (Element) e.getElementsByTagName("temporaldomain").item(0);
                e2.setAttribute("type", "interval");
                ppGrand.insertBefore(e, ppGrand.getElementsByTagName("method").item(0));
                table.addElement(pGrand, e);
            }

            // make instantset attribute
            String id3;
            {
                // clone e modify it and add it to ppGrand
                e = (Element) pGrand.cloneNode(true);
                e.setAttribute("name", createCleanString(attrName, "TR_", ".instantset"));
                id3 = createCleanString(idBase, "", ".instantset_" + random.nextLong());
                e.setAttribute("id", id3);
                e2 = (Element) e.getElementsByTagName("temporaldomain").item(0);
                e2.setAttribute("type", "instantset");
                ppGrand.insertBefore(e, ppGrand.getElementsByTagName("method").item(0));
                table.addElement(pGrand, e);
            }

            // make intervalset attribute
            String id4;
            {
                // clone e modify it and add it to ppGrand
                e = (Element) pGrand.cloneNode(true);
                e.setAttribute("name", createCleanString(attrName, "TR_", ".intervalset"));
                id4 = createCleanString(idBase, "", ".intervalset_" + random.nextLong());
                e.setAttribute("id", id4);
                e2 = (Element) e.getElementsByTagName("temporaldomain").item(0);
                e2.setAttribute("type", "intervalset");
                ppGrand.insertBefore(e, ppGrand.getElementsByTagName("method").item(0));
                table.addElement(pGrand, e);
            }

            // create the IC text
            String icText = "Only one of the 4 attributes is valued; and "+
                  "when it is valued it has at least "+min+" values";

            // generate the new ic
            Element ic = createTextElement(doc,doc.getDocumentElement(), "integrityconstraint", icText);

            // set ic parameters
            ic.setAttribute("name", "Temporal decomposition of "+pGrand.getAttribute("name"));
            // set targets of ic
            ic.setAttribute("referto", id1+" "+id2+" "+id3+" "+id4);
        }


        // free name
        table.delElement(pGrand);
        // remove elements
        ppGrand.removeChild(pGrand);
        // report
        System.out.println("Applying rule T05");
        // pGrand is dropped from the table and the tree only after all four clones, which copy it,
        // are in place.
        return true;
    }
}
