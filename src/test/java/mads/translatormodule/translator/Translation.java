/*
 * Lets the rule tests run the translator on small hand-written schemas. Schema and driver
 * fragments are built as strings, the schema is prefixed with a prolog and DOCTYPE and written as
 * ISO-8859-1, and a driver is generated from a list of rule refs. The helper then runs
 * MadsTranslator and reads the output back with a validating parser, so every test also checks
 * that its output fits the DTD. The XPath helpers count or read nodes of that output. The fragment
 * builders concatenate text without escaping, so names, ids and types must not contain quotes or
 * angle brackets.
 */
package mads.translatormodule.translator;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import mads.translatormodule.visual.DTDResolver;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

/**
 * Runs MadsTranslator on a schema written by a test, with a driver naming the given rules, and
 * reads the output back, validating it against the DTD its DOCTYPE names.
 */
public final class Translation {

    public static final String HEAD = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n"
            + "<!DOCTYPE schema SYSTEM \"mads0.dtd\">\n";

    /**
     * Only static helpers; the class is never instantiated.
     */
    private Translation() {
    }

    /** Translates a schema element written by the test; returns the output document. */
    public static Document run(String schema, String[] rules) throws Exception {
        // Every run gets its own temporary directory, which is not deleted afterwards.
        File dir = Files.createTempDirectory("mads").toFile();
        File in = write(new File(dir, "in.xml"), HEAD + schema);
        File out = new File(dir, "out.xml");
        // The driver is encoded as ISO-8859-1 to match its own XML declaration.
        new MadsTranslator(in.getPath(), out.getPath(), new ByteArrayInputStream(driver(rules).getBytes("ISO-8859-1")),
                "test.xml", false);
        return parse(out);
    }

    public static String driver(String[] rules) {
        // The driver DOCTYPE names "driver.dtd", and its OutputDTD points at the MADS DTD by a
        // relative URI.
        StringBuffer s = new StringBuffer("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n"
                + "<!DOCTYPE driver SYSTEM \"driver.dtd\">\n<driver><OutputDTD uri=\"../dtd/mads0.dtd\"/>");
        // Each rule becomes one ApplicableRule, so {"G13a"} yields <ApplicableRule ref="G13a"/>;
        // an empty array yields a driver that lists no rules.
        for (int i = 0; i < rules.length; i++)
            s.append("<ApplicableRule ref=\"").append(rules[i]).append("\"/>");
        return s.append("</driver>").toString();
    }

    public static File write(File f, String text) throws Exception {
        FileOutputStream out = new FileOutputStream(f);
        // Encoded as ISO-8859-1 to match the encoding HEAD declares; String.getBytes puts '?' for
        // characters that charset lacks.
        out.write(text.getBytes("ISO-8859-1"));
        out.close();
        return f;
    }

    /** A .mur2 archive holding the example as structure.xml and another entry. */
    public static File archive(File mur2) throws Exception {
        // The archive holds structure.xml plus a second, unrelated entry, so code reading it meets
        // an entry besides the schema.
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(mur2));
        zip.putNextEntry(new ZipEntry("structure.xml"));
        zip.write(Files.readAllBytes(new File("examples/cadastre.xml").toPath()));
        zip.putNextEntry(new ZipEntry("layout/view.txt"));
        zip.write("view".getBytes());
        zip.close();
        return mur2;
    }

    /** Parses with validation; any validity error fails. */
    public static Document parse(File f) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Turns on DTD validation, which on its own only reports validity errors to the error
        // handler.
        dbf.setValidating(true);
        DocumentBuilder db = dbf.newDocumentBuilder();
        // DTD lookups go through the translator's own resolver.
        db.setEntityResolver(new DTDResolver(false));
        db.setErrorHandler(new ErrorHandler() {
            // Warnings are ignored.
            public void warning(SAXParseException e) {
            }

            // Rethrowing turns each validity error into a failure of parse, instead of a report
            // that is ignored.
            public void error(SAXParseException e) throws SAXParseException {
                throw e;
            }

            public void fatalError(SAXParseException e) throws SAXParseException {
                throw e;
            }
        });
        return db.parse(f);
    }

    public static NodeList select(Node n, String xpath) throws Exception {
        // Evaluates as a node set, with a fresh XPath object on each call.
        return (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, n, XPathConstants.NODESET);
    }

    public static int count(Node n, String xpath) throws Exception {
        return select(n, xpath).getLength();
    }

    /**
     * Evaluates as a string; for a node-set expression that is the string value of the first node,
     * or "" if none matches.
     */
    public static String value(Node n, String xpath) throws Exception {
        return XPathFactory.newInstance().newXPath().evaluate(xpath, n);
    }

    /** An attribute of cardinality min..max (of the given type, or none for "") and domain. */
    public static String attribute(String name, String id, String type, String min, String max, String domain) {
        // An empty type leaves out the type attribute; for example ("a","A.a","set","0","n",d)
        // gives <cardinality type="set"><min value="0"/><max value="n"/></cardinality> followed by
        // d.
        return "<attribute name=\"" + name + "\" id=\"" + id + "\"><attributedeclaration><cardinality"
                + (type.length() == 0 ? "" : " type=\"" + type + "\"") + "><min value=\"" + min + "\"/><max value=\"" + max
                + "\"/></cardinality>" + domain + "</attributedeclaration></attribute>";
    }

    /** A single-valued string attribute. */
    public static String attribute(String name, String id) {
        // Cardinality 1..1 with no type, and a string basic domain.
        return attribute(name, id, "", "1", "1", "<predefineddomain><basicdomain type=\"string\"/></predefineddomain>");
    }

    public static String object(String name, String id, String properties) {
        return "<objecttype name=\"" + name + "\" id=\"" + id + "\"><typeproperties>" + properties + "</typeproperties></objecttype>";
    }

    public static String role(String id, String type, String min, String max, String object) {
        // Uses the same empty-type convention as attribute, followed by a reference to the object
        // id.
        return "<role id=\"" + id + "\"><cardinality" + (type.length() == 0 ? "" : " type=\"" + type + "\"") + "><min value=\""
                + min + "\"/><max value=\"" + max + "\"/></cardinality><objectref idref=\"" + object + "\"/></role>";
    }

    public static String relationship(String name, String id, String kind, String roles, String properties) {
        // kind may carry attributes after a space, so the closing tag uses only its first word.
        return "<relationshiptype name=\"" + name + "\" id=\"" + id + "\"><relationtype><" + kind + ">" + roles + "</"
                + kind.split(" ")[0] + "></relationtype><typeproperties>" + properties + "</typeproperties></relationshiptype>";
    }
}
