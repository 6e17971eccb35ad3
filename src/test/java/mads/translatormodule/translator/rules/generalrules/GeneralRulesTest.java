/*
 * Checks the output of several general rules on hand-written schemas run through Translation.run.
 * G13a must place an association's reference on the object that takes part once. G01b and G03b
 * must turn structured-domain components into domains of their own. G18 and G24 must record
 * generations in the correspondence table. G17 and G22 must produce constraints that read as
 * sentences. D03 must handle a structured domain that follows a plain one. G07, G10 and G11 must
 * pass over XML comments among element children. G14b must handle a relationship without
 * properties. Each test checks only the nodes that rule produces.
 */
package mads.translatormodule.translator.rules.generalrules;

import static mads.translatormodule.translator.Translation.attribute;
import static mads.translatormodule.translator.Translation.count;
import static mads.translatormodule.translator.Translation.object;
import static mads.translatormodule.translator.Translation.relationship;
import static mads.translatormodule.translator.Translation.role;
import static mads.translatormodule.translator.Translation.run;
import static mads.translatormodule.translator.Translation.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.w3c.dom.Document;

public class GeneralRulesTest {

    /**
     * Shared Person (P) and Car (C) objects that the roles reference.
     */
    static final String OBJECTS = object("Person", "P", "") + object("Car", "C", "");

    @Test
    public void g13aGivesTheReferenceToTheObjectThatTakesPartOnce() throws Exception {
        Document out = run("<schema name=\"S\" id=\"S\">" + OBJECTS
                + relationship("Owns", "Ow", "association", role("Ow.1", "", "1", "1", "P") + role("Ow.2", "set", "0", "n", "C"), "")
                + "</schema>", new String[] {"G13a"});
        // The reference is named relationship_target_ref, here Owns_Car_ref, and lands under
        // Person.
        String ref = "//objecttype[@id='P']/typeproperties/attribute[@name='Owns_Car_ref']";
        // The reference points at Car, and its minimum of 1 comes from Person's 1..1 role.
        assertEquals("C", value(out, ref + "//objectref/@idref"));
        assertEquals("1", value(out, ref + "//min/@value"));
        // Car, whose role is 0..n, gets no attribute.
        assertEquals(0, count(out, "//objecttype[@id='C']//attribute"));
    }

    @Test
    public void domainComponentsGetDomainsNamedAfterThem() throws Exception {
        String days = "<componentattribute name=\"days\" id=\"Sc.days\"><cardinality type=\"set\"><min value=\"1\"/><max value=\"7\"/>"
                + "</cardinality><predefineddomain><basicdomain type=\"string\"/></predefineddomain></componentattribute>";
        // hours is derived from days: the name and id become hours, set becomes list and the max 7
        // becomes 24.
        String hours = days.replace("days", "hours").replace("set", "list").replace("\"7\"", "\"24\"");
        Document out = run("<schema name=\"S\" id=\"S\"><userdefdomain name=\"Schedule\" id=\"Sc\"><structureddomain>" + days + hours
                + "</structureddomain></userdefdomain></schema>", new String[] {"G01b", "G03b"});
        // Each component domain is named TR_D, then the domain name, an underscore and the
        // component name.
        assertEquals(1, count(out, "//userdefdomain[@name='TR_DSchedule_days']"));
        assertEquals(1, count(out, "//userdefdomain[@name='TR_DSchedule_hours']"));
        // A constraint ties the component to its new domain by name.
        assertEquals(1, count(out, "//integrityconstraint[@name='Attribute days in domain TR_DSchedule_days']"));
    }

    @Test
    public void generationsKeepTheirNewObjectInTheCorrespondenceTable() throws Exception {
        // The arrays are parallel: kinds[i] is run with rules[i] alone.
        String[] kinds = {"generationrel", "settoset"};
        String[] rules = {"G18", "G24"};
        for (int i = 0; i < kinds.length; i++) {
            // A set-to-set role carries two cardinalities before its object reference.
            String stos = "<stosrole id=\"Gen.s\"><cardinality type=\"set\"><min value=\"0\"/><max value=\"n\"/></cardinality>"
                    + "<cardinality type=\"set\"><min value=\"1\"/><max value=\"n\"/></cardinality><objectref idref=\"P\"/></stosrole>";
            Document out = run("<schema name=\"S\" id=\"S\">" + OBJECTS
                    + relationship("Gen", "Gen", kinds[i], stos + role("Gen.r", "", "0", "1", "C"), attribute("a1", "Gen.a1"))
                    + "</schema>", new String[] {rules[i]});
            // The message rules[i] shows which iteration failed; the relationship's id must map to
            // a new entry with the same id.
            assertEquals(rules[i], 1, count(out, "//oldname[@idref='Gen']/newname[@idref='Gen']"));
            // The attribute's new name gets the TR_ prefix and is qualified by the schema name S.
            assertEquals(rules[i], "S.TR_Gen.a1", value(out, "//oldname[@idref='Gen.a1']/newname/@name"));
        }
    }

    @Test
    public void generatedConstraintsReadAsSentences() throws Exception {
        Document out = run("<schema name=\"S\" id=\"S\">" + OBJECTS
                + relationship("Gen", "Gen", "generationrel", role("Gen.1", "", "0", "1", "P") + role("Gen.2", "", "0", "1", "C"), "")
                + "<cluster><constraint type=\"disjoint\"/><typeref><objectref idref=\"P\"/></typeref>"
                + "<typeref><objectref idref=\"C\"/></typeref></cluster></schema>", new String[] {"G17", "G22"});
        assertTrue(value(out, "//integrityconstraint[@name='Generation Gen']").startsWith("If Gen is temporal,"));
        String disjoint = value(out, "//integrityconstraint[@name='Cluster_disjoint']");
        // The disjoint constraint text must mention the generated TR_id attribute.
        assertTrue(disjoint, disjoint.contains("(The attribute TR_id is"));
    }

    @Test
    public void d03TransformsAStructuredDomainAfterAPlainOne() throws Exception {
        String street = "<componentattribute name=\"street\" id=\"Ad.street\"><cardinality><min value=\"1\"/><max value=\"1\"/>"
                + "</cardinality><predefineddomain><basicdomain type=\"string\"/></predefineddomain></componentattribute>";
        // The plain domain Code comes before the structured domain Addr, and Person uses both.
        Document out = run("<schema name=\"S\" id=\"S\"><userdefdomain name=\"Code\" id=\"Co\"><predefineddomain><basicdomain "
                + "type=\"string\"/></predefineddomain></userdefdomain><userdefdomain name=\"Addr\" id=\"Ad\"><structureddomain>"
                + street + "</structureddomain></userdefdomain>" + object("Person", "P", attribute("code", "P.code", "", "1", "1",
                "<domainref idref=\"Co\"/>") + attribute("home", "P.home", "", "1", "1", "<domainref idref=\"Ad\"/>")) + "</schema>",
                new String[] {"D03"});
        // home's structured domain is written inline as a complex attribute holding street.
        assertEquals(1, count(out, "//attribute[@id='P.home']/attributedeclaration/complexattribute/attribute[@name='street']"));
    }

    @Test
    public void commentsInDeclarationsAreNoElements() throws Exception {
        // G07: a comment among the children of a component's declaration
        String street = "<attribute name=\"street\" id=\"P.a.street\"><attributedeclaration><!-- main --><cardinality><min value=\"1\"/>"
                + "<max value=\"1\"/></cardinality><predefineddomain><basicdomain type=\"string\"/></predefineddomain>"
                + "</attributedeclaration></attribute>";
        Document out = run("<schema name=\"S\" id=\"S\">" + object("Person", "P", attribute("address", "P.a", "", "1", "1",
                "<complexattribute>" + street + "</complexattribute>")) + "</schema>", new String[] {"G07"});
        assertEquals(1, count(out, "//userdefdomain/structureddomain/componentattribute[@name='street']"));
        // G10, G11: a comment between the redeclaration and its attributerefs
        String[] types = {"refines", "redefines"};
        // The same schema is run for both redeclaration types.
        for (int i = 0; i < types.length; i++) {
            out = run("<schema name=\"S\" id=\"S\">" + object("Person", "P", "<attribute name=\"age\" id=\"P.age\"><redeclaration type=\""
                    + types[i] + "\"/><!-- from Being --><attributeref idref=\"B.age\"/></attribute>") + "</schema>",
                    new String[] {"G10", "G11"});
            // Both the redeclaration and its attributeref must be gone despite the comment between
            // them.
            assertEquals(types[i], 0, count(out, "//redeclaration|//attributeref"));
        }
    }

    @Test
    public void g14bGivesARelationshipWithoutPropertiesSome() throws Exception {
        // The relationship has no typeproperties element at all, and Person's role is a list of
        // 0..n.
        Document out = run("<schema name=\"S\" id=\"S\">" + OBJECTS + "<relationshiptype name=\"Drives\" id=\"Dr\"><relationtype>"
                + "<association>" + role("Dr.1", "list", "0", "n", "P") + role("Dr.2", "", "1", "1", "C") + "</association>"
                + "</relationtype></relationshiptype></schema>", new String[] {"G14b"});
        // The list role becomes a TR_Personsequence attribute on the new object that keeps the
        // relationship's id.
        assertEquals(1, count(out, "//objecttype[@id='Dr']/typeproperties/attribute[@name='TR_Personsequence']"));
    }
}
