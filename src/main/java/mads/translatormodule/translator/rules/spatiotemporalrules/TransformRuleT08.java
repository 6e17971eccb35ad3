package mads.translatormodule.translator.rules.spatiotemporalrules;

import mads.translatormodule.translator.rules.TransformRule;
import mads.translatormodule.translator.utils.nametable.NameTable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Rule to keep intervalset only with its interval component: applied to nested attributes with temporal domain and
 * intervalset type.
 */
public final class TransformRuleT08 extends TransformRule {

    public TransformRuleT08() {}

    /**
     * Keep only intervalset with its interval component: applied to nested attributes with temporal domain and
     * intervalset type.
     *
     * @param doc
     * @param n
     * @param grandParent
     * @param table
     * @return if rule was triggered
     */
    public boolean applyTransformRule(Document doc, Element n, Node grandParent, NameTable table) {
        if (!n.getTagName().equals("temporaldomain")) return false;
        // Only intervalset attributes; the value becomes a complex holding one list of 0..n
        // intervals, and no constraint is added.
        if (!n.getAttribute("type").equals("intervalset")) return false;
        Element pGrand = (Element) grandParent.getParentNode();
        if (!pGrand.getTagName().equals("attribute")) return false;

        Element e;
        String idBase = pGrand.getAttribute("name");
        {
            // make complex attribute
            Element complex = doc.createElement("complexattribute");
            // make interval list attribute and add it to the complex attribute
            e = createAttribute(doc,
                createCleanString("interval", "TR_", ""),
                createCleanString(idBase, "TR_", ".interval_" + random.nextLong()), "0", "n", "list",
                "predefineddomain", "temporaldomain", "interval", "");
            complex.appendChild(e);
            // The interval is registered under pGrand, which stays in the tree.
            table.addElement(pGrand, e);
            // The complex is added before n's parent is removed; that parent must be a direct
            // child of grandParent, or removeChild throws.
            grandParent.appendChild(complex);
        }
        // remove elements
        grandParent.removeChild(n.getParentNode());
        // report
        System.out.println("Applying rule T08");
        return true;
    }
}
