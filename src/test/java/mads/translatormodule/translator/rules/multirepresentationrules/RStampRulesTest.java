/*
 * Checks rules MR01, MR03 and MR04 through Translation.run on schemas with r-stamps. The first
 * test gives the attributes inside a complex attribute one constraint each and expects no r-stamp
 * row in the correspondence table. The second gives two same-named stamped attributes a constraint
 * each and expects none for a domain's attribute, under a timeout.
 */
package mads.translatormodule.translator.rules.multirepresentationrules;

import static mads.translatormodule.translator.Translation.attribute;
import static mads.translatormodule.translator.Translation.count;
import static mads.translatormodule.translator.Translation.object;
import static mads.translatormodule.translator.Translation.run;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.w3c.dom.Document;

/** MR03 on the attributes of a complex attribute, and the correspondence table NameTable writes. */
public class RStampRulesTest {

    @Test
    public void innerAttributesGetOneConstraintAndRStampsNoRow() throws Exception {
        // Attribute c is complex and holds a single attribute, inner.
        String complex = attribute("c", "P.c", "", "1", "1", "<complexattribute>" + attribute("inner", "P.c.inner") + "</complexattribute>");
        // The schema declares one r-stamp, rs1, with one viewpoint and one resolution.
        Document out = run("<schema name=\"S\" id=\"S\"><schemarepresentation><rstamp id=\"rs1\"><viewpoint name=\"V\"/>"
                + "<resolution name=\"R\"/></rstamp></schemarepresentation>" + object("Person", "P", complex) + "</schema>",
                new String[] {"MR01", "MR03", "MR04"});
        // Exactly one constraint for the inner attribute, not one per pass or per level.
        assertEquals(1, count(out, "//integrityconstraint[@referto='P.c.inner']"));
        // No correspondence row names an r-stamp.
        assertEquals(0, count(out, "//oldname[contains(@name,'[rstamp]')]"));
    }

    /**
     * The timeout turns a processing loop into a failure after 20 seconds instead of a hang.
     */
    @Test(timeout = 20000)
    public void sameNamedAttributesGetAConstraintEachAndOthersNone() throws Exception {
        // ID is a placeholder, replaced by each object's own attribute id below.
        String stamped = "<attribute name=\"name\" id=\"ID\"><rstampref idref=\"rs1\"/></attribute>";
        // an attribute of a domain (as in a translated schema) has no owner to take r-stamps from
        Document out = run("<schema name=\"S\" id=\"S\"><userdefdomain name=\"D\" id=\"D\"><complexdomain><attribute name=\"x\" "
                + "id=\"D.x\"><cardinalitysbl min=\"1\" max=\"1\"/><predefineddomain><basicdomain type=\"string\"/>"
                + "</predefineddomain></attribute></complexdomain></userdefdomain>" + object("Person", "P", stamped.replace("ID", "P.name"))
                + object("Car", "C", stamped.replace("ID", "C.name")) + "</schema>", new String[] {"MR03"});
        assertEquals(1, count(out, "//integrityconstraint[@referto='P.name']"));
        assertEquals(1, count(out, "//integrityconstraint[@referto='C.name']"));
        // Exactly two constraints in total, so D.x in the domain gets none.
        assertEquals(2, count(out, "//integrityconstraint"));
    }
}
