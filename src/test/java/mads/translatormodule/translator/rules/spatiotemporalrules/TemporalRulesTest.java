/*
 * Checks temporal rules T02, T05, T06, T07 and T09 through Translation.run. Temporal domains of
 * user-defined domains must stay as they are. The interval constraint must name its attribute. An
 * XML comment before the time reference inside timestamped must be skipped. Each test reads one
 * type or constraint text from the output.
 */
package mads.translatormodule.translator.rules.spatiotemporalrules;

import static mads.translatormodule.translator.Translation.attribute;
import static mads.translatormodule.translator.Translation.object;
import static mads.translatormodule.translator.Translation.run;
import static mads.translatormodule.translator.Translation.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.w3c.dom.Document;

public class TemporalRulesTest {

    @Test
    public void temporalDomainsOfUserDefinedDomainsAreLeftAlone() throws Exception {
        // Index i ties each type to the domain D<i> built below.
        String[] types = {"temporal", "complextime", "simpletime"};
        StringBuffer schema = new StringBuffer("<schema name=\"S\" id=\"S\">");
        // Builds one user-defined domain D0, D1, D2 per type, each a bare temporal domain.
        for (int i = 0; i < types.length; i++)
            schema.append("<userdefdomain name=\"D").append(i).append("\" id=\"D").append(i)
                    .append("\"><predefineddomain><temporaldomain type=\"").append(types[i]).append("\"/></predefineddomain></userdefdomain>");
        // All three temporal rules run on the same schema.
        Document out = run(schema.append("</schema>").toString(), new String[] {"T05", "T06", "T07"});
        for (int i = 0; i < types.length; i++)
            assertEquals(types[i], value(out, "//userdefdomain[@id='D" + i + "']//temporaldomain/@type"));
    }

    @Test
    public void intervalConstraintNamesTheAttribute() throws Exception {
        Document out = run("<schema name=\"S\" id=\"S\">" + object("Visit", "V", attribute("Stay", "V.stay", "", "1", "1",
                "<predefineddomain><temporaldomain type=\"interval\"/></predefineddomain>")) + "</schema>", new String[] {"T09"});
        String text = value(out, "//integrityconstraint[@name='Interval decomposition of Stay']");
        // The constraint text must refer to the decomposed bounds as Stay.TR_start and
        // Stay.TR_end.
        assertTrue(text, text.startsWith("For each value of the attribute Stay, Stay.TR_start <= Stay.TR_end"));
    }

    @Test
    public void aCommentBeforeTheTimeReferenceIsPassedOver() throws Exception {
        // The comment is the first child of timestamped, ahead of dbtime.
        Document out = run("<schema name=\"S\" id=\"S\">" + object("Shop", "Sh", attribute("price", "Sh.price", "", "1", "1",
                "<predefineddomain><basicdomain type=\"real\"/></predefineddomain><timestamped><!-- daily --><dbtime/><discrete/>"
                + "</timestamped>")) + "</schema>", new String[] {"T02"});
        // The time reference must be read as dbtime despite the comment before it.
        assertEquals("The instants of attribute Shop must be inside dbtime.", value(out, "//integrityconstraint[@name='Valid points of Shop']"));
    }
}
