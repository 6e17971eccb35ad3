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
        String complex = attribute("c", "P.c", "", "1", "1", "<complexattribute>" + attribute("inner", "P.c.inner") + "</complexattribute>");
        Document out = run("<schema name=\"S\" id=\"S\"><schemarepresentation><rstamp id=\"rs1\"><viewpoint name=\"V\"/>"
                + "<resolution name=\"R\"/></rstamp></schemarepresentation>" + object("Person", "P", complex) + "</schema>",
                new String[] {"MR01", "MR03", "MR04"});
        assertEquals(1, count(out, "//integrityconstraint[@referto='P.c.inner']"));
        assertEquals(0, count(out, "//oldname[contains(@name,'[rstamp]')]"));
    }
}
