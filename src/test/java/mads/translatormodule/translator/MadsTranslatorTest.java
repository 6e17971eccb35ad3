/*
 * Runs the MadsTranslator constructor end to end and then checks what it wrote or what it threw.
 * Each test passes an input path, an output path, a driver stream, the driver's name and a boolean
 * flag. Written output is read back through Translation.parse, which validates it against its DTD,
 * and is then queried with XPath counts and values. The two driver tests capture standard output
 * to check which rules ran. The other tests check that a schema validity error and a failing write
 * reach the caller, and that DTDs named by file URLs are resolved.
 */
package mads.translatormodule.translator;

import static mads.translatormodule.translator.Translation.count;
import static mads.translatormodule.translator.Translation.parse;
import static mads.translatormodule.translator.Translation.value;
import static mads.translatormodule.translator.Translation.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/** The built-in drivers on the example schema, invalid input and online DTDs (archives: WindowJobsTest). */
public class MadsTranslatorTest {

    /**
     * The path is relative to the working directory, so these tests must run from the project
     * root.
     */
    static final File EXAMPLE = new File("examples/cadastre.xml");
    /** Log lines of the rules that both built-in drivers apply to the example. */
    static final String COMMON = "rule MR01|rule MR2|rule MR3|rule MR4|rule S2 |rule S3 |rule S4 |rule S5 |rule S6 |rule S7 |rule S8 "
            + "|rule S9 |rule S10|rule S11|rule S12|rule S13|rule S14|rule ST |rule T02|rule T03|rule T04|rule T05|rule T06|rule T07"
            + "|rule T08|rule T09|rule T10|de T11|rule D1|rule D2|de D3|G07 for a domain|de G4|de G5|de G10|de G11|rule G15|rule G16"
            + "|rule G17|rule G18|rule G19|G20|rule G21|rule G22|rule G23|rule G24|rule G25|Translation done|File saved";

    /**
     * Set fresh before every test by setUp, so each test's in.xml and out.xml sit in their own
     * directory and cannot collide.
     */
    File dir;

    @Before
    public void setUp() throws Exception {
        dir = Files.createTempDirectory("mads").toFile();
    }

    /** Translates the example with a built-in driver, checks the log lines, returns the output. */
    Document translateExample(String driver, String rules) throws Exception {
        File out = new File(dir, "out.xml");
        // The console is kept so that finally can put it back; the capturing stream autoflushes,
        // so every log line is in the buffer when the constructor returns.
        PrintStream console = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            // The constructor does the whole translation; the driver is loaded from the classpath
            // under /driver/ and also passed by name.
            new MadsTranslator(EXAMPLE.getPath(), out.getPath(), getClass().getResourceAsStream("/driver/" + driver), driver, false);
        } finally {
            // This restores stdout even when translation throws, so one failing test does not
            // leave later tests printing into a dead buffer.
            System.setOut(console);
        }
        // split takes a regex, so the pipe is escaped; "rule MR01|rule MR2" becomes two entries,
        // and entries with a trailing space such as "rule S2 " cannot match a longer number such
        // as "rule S21".
        String[] lines = (COMMON + "|" + rules).split("\\|");
        // Only presence is checked, by substring; the order in which the rules ran is not checked.
        for (int i = 0; i < lines.length; i++)
            assertTrue(driver + " applies " + lines[i], log.toString().contains(lines[i]));
        // parse validates, so output that breaks its DTD fails the test here, before any XPath
        // check.
        return parse(out);
    }

    @Test
    public void relationshipDriverTranslatesTheExample() throws Exception {
        Document out = translateExample("madsca.xml", "de G1a|de G2a|de G3a|G07 on an object|de G08a|de G12a|de G13a|rule CO4a|rule CO5"
                + "|de CA01|Rule CA02");
        // The XPath union counts every listed kind at once; 0 means none of these element kinds
        // survive the relationship driver.
        assertEquals(0, count(out, "//relationshiptype|//cluster|//maybe|//enumeration|//rstampref|//cardinality[@type='list']"));
        assertEquals(0, count(out, "//spatialdomain[@type!='geo']|//temporaldomain[@type!='instant' and @type!='interval']"));
        // Exactly one correspondence table must hang directly under the root schema element.
        assertEquals(1, count(out, "/schema/correspondancetable"));
        assertEquals("multivalueddomain", value(out, "name(//userdefdomain[@name='Schedule']/*)"));
        assertEquals(1, count(out, "//objecttype[@id='P']/typeproperties/attribute[@name='address_street']"));
        assertEquals(1, count(out, "//objecttype[@name='phones']/identifier"));
    }

    @Test
    public void objectRelationalDriverTranslatesTheExample() throws Exception {
        Document out = translateExample("madsco.xml", "rule G1b for an object|rule G1b for a domain|rule G2b|rule G3b for an object"
                + "|rule G3b for a domain|G07 on an object|rule G8b|rule G12b|rule G13b|rule G14b|rule CO1|rule CO2|rule CO3|rule CO4b"
                + "|rule CO5|rule CO6|rule CO7|Rule CO08");
        assertEquals(0, count(out, "//relationshiptype|//typeproperties|//attributedeclaration|//structureddomain|//integrityconstraint"));
        assertEquals(0, count(out, "//spatialdomain[@type!='geo']|//attributereference|//cardinality[@type!='bag' or not(@type)]"));
        assertEquals(1, count(out, "//objecttype[@id='P']/attribute[@name='TR_date']"));
        assertTrue(count(out, "//multivalueddomain/refattribute") > 0);
        assertTrue(count(out, "//objecttype[starts-with(@name,'TR_') and contains(@name,'_geom')]") > 0);
        // No generated name may exceed 26 characters; the correspondence table is excluded because
        // it also records the old names.
        assertEquals(0, count(out, "//*[string-length(@name) > 26 and not(ancestor-or-self::correspondancetable)]"));
    }

    @Test
    public void invalidSchemaIsRefusedWithTheParsersMessage() throws Exception {
        // The objecttype has no id attribute, which the DTD rejects when the schema is read.
        File in = write(new File(dir, "in.xml"), Translation.HEAD + "<schema name=\"S\"><objecttype name=\"A\"/></schema>");
        try {
            new MadsTranslator(in.getPath(), new File(dir, "out.xml").getPath(), getClass().getResourceAsStream("/driver/madsca.xml"),
                    "madsca.xml", false);
            // fail throws an AssertionError, which the SAXException catch below does not swallow.
            fail();
        } catch (SAXException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Error: URI=null Line=3:") && e.getMessage().contains("\"id\""));
        }
    }

    @Test
    public void aFailedWriteReachesTheCaller() throws Exception {
        try {
            // every write to /dev/full fails: no space left on device
            new MadsTranslator(EXAMPLE.getPath(), "/dev/full", getClass().getResourceAsStream("/driver/madsca.xml"), "madsca.xml", false);
            // AssertionError is an Error, not an Exception, so it escapes the catch below if no
            // exception was thrown.
            fail();
        } catch (Exception e) {
            // The write failure must surface as the transformer's exception, not be logged and
            // dropped.
            assertTrue(e.toString(), e instanceof javax.xml.transform.TransformerException);
        }
    }

    @Test
    public void onlineDtdsAreReadFromTheSystemIds() throws Exception {
        // names the jar does not hold, so only the URLs can resolve them
        File schemaDtd = new File(dir, "online-mads.dtd");
        // Both DTDs are copied under new names, so only a lookup through their file: URIs can find
        // them.
        File driverDtd = new File(dir, "online-driver.dtd");
        Files.copy(new File("src/main/resources/dtd/mads0.dtd").toPath(), schemaDtd.toPath());
        Files.copy(new File("src/main/resources/dtd/driver.dtd").toPath(), driverDtd.toPath());
        // The example is read and written as ISO-8859-1, so its bytes pass through unchanged apart
        // from the replaced DOCTYPE system id.
        File in = write(new File(dir, "in.xml"), new String(Files.readAllBytes(EXAMPLE.toPath()), "ISO-8859-1")
                .replace("\"mads0.dtd\"", "\"" + schemaDtd.toURI() + "\""));
        // A driver with only rule G19, whose DOCTYPE now points at the copied driver DTD's URI.
        String driver = Translation.driver(new String[] {"G19"}).replace("\"driver.dtd\"", "\"" + driverDtd.toURI() + "\"");
        File out = new File(dir, "out.xml");
        // With the last argument true, the DTDs are read from their URIs and the translation
        // succeeds.
        new MadsTranslator(in.getPath(), out.getPath(), new ByteArrayInputStream(driver.getBytes()), "own.xml", true);
        // No osupertypes element is left, so G19 ran on the input.
        assertEquals(0, count(parse(out), "//osupertypes"));
        try {
            // A new stream is needed because the first one was consumed by the previous run.
            InputStream again = new ByteArrayInputStream(driver.getBytes());
            new MadsTranslator(in.getPath(), out.getPath(), again, "own.xml", false);
            fail("offline, the jar has no online-driver.dtd");
        } catch (Exception e) {
            // With false, the error must name the DTD that could not be found.
            assertTrue(e.getMessage(), e.getMessage().contains("online-driver.dtd"));
        }
    }
}
