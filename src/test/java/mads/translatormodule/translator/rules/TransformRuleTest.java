/*
 * Checks how G13a folds a binary association into one of its objects. Each test runs
 * Translation.run on a Person/Car schema with one association. The first test expects all three of
 * the association's attributes to move to Person. The second uses two roles of at most one and
 * expects the reference to go to the object whose role is 1..1.
 */
package mads.translatormodule.translator.rules;

import static mads.translatormodule.translator.Translation.attribute;
import static mads.translatormodule.translator.Translation.count;
import static mads.translatormodule.translator.Translation.object;
import static mads.translatormodule.translator.Translation.relationship;
import static mads.translatormodule.translator.Translation.role;
import static mads.translatormodule.translator.Translation.run;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.w3c.dom.Document;

/** The helpers of TransformRule, through G13a, which absorbs a binary association. */
public class TransformRuleTest {

    /**
     * Ids P and C are the ones the roles' objectref idrefs point to.
     */
    static final String OBJECTS = object("Person", "P", "") + object("Car", "C", "");

    @Test
    public void everyAttributeOfAnAbsorbedRelationshipMoves() throws Exception {
        // Person takes part exactly once (1..1), while Car's role is a set of 0..n.
        Document out = run("<schema name=\"S\" id=\"S\">" + OBJECTS
                + relationship("Owns", "Ow", "association", role("Ow.1", "", "1", "1", "P") + role("Ow.2", "set", "0", "n", "C"),
                        attribute("a1", "Ow.a1") + attribute("a2", "Ow.a2") + attribute("a3", "Ow.a3"))
                + "</schema>", new String[] {"G13a"});
        // The moved attributes keep their Ow.a ids, so starts-with finds all three under Person.
        assertEquals(3, count(out, "//objecttype[@id='P']/typeproperties/attribute[starts-with(@id,'Ow.a')]"));
    }

    @Test
    public void aOneToOneAssociationReadsTheRolesCardinalities() throws Exception {
        // both roles at most 1: the attribute goes to the object whose role is 1..1
        Document out = run("<schema name=\"S\" id=\"S\">" + OBJECTS
                + relationship("Owns", "Ow", "association", role("Ow.1", "", "0", "1", "P") + role("Ow.2", "", "1", "1", "C"), "")
                + "</schema>", new String[] {"G13a"});
        // The reference name is built from the relationship name, the other object's name and
        // _ref.
        assertEquals(1, count(out, "//objecttype[@id='C']//attribute[@name='Owns_Person_ref']"));
        assertEquals(0, count(out, "//objecttype[@id='P']//attribute"));
    }
}
