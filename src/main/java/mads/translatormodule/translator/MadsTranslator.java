package mads.translatormodule.translator;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Vector;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import mads.translatormodule.translator.rules.TransformRule;
import mads.translatormodule.translator.utils.nametable.NameTable;
import mads.translatormodule.visual.DTDResolver;
import mads.translatormodule.visual.ZipUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * <b> MadsTranslator </b> is the main class of the translator package. It reads a driver document which tells which rules are to be
 * applied.
 */
public final class MadsTranslator {
	/**
	 * Used both for the written XML and for the parser's error stream.
	 */
	private static final String outputEncoding = "ISO-8859-1";
	/**
	 * The <b> dtdURI </b> is used to store the URI of the output DTD path contained in the driver.
	 */
	private String dtdURI;
	/**
	 * The <b> root </b> is used to point to the document to parse.
	 */
	private Document root = null;
	/**
	 * The vector containing the multi-representation rules that has been choosen by the user in the translator, these rules uses Reflection to
	 * be called.
	 */
	private Vector transRulesVectMR = new Vector();
	/**
	 * The vector containing the spatio-temporal rules that has been choosen by the user in the translator, these rules uses Reflection to be
	 * called.
	 */
	private Vector transRulesVectST = new Vector();
	/**
	 * The vector containing the general rules that has been choosen by the user in the translator, these rules uses Reflection to be called.
	 */
	private Vector transRulesVectGD = new Vector();
	/**
	 * The vector containing the target rules that has been choosen by the user in the translator, these rules uses Reflection to be called.
	 */
	private Vector transRulesVectC = new Vector();
	/**
	 * The vector containing the removal rules that has been choosen by the user in the translator, these rules uses Reflection to be called.
	 */
	private Vector transRulesVectR = new Vector();
	/**
	 * The <b> continuer </b> boolean is used for deciding whether to continue another execution of the rule execution chain or not.
	 */
	public boolean continuer;
	/**
	 * The <b> names </b> is the NameTable instance used for the renaming of the elements used by the rules.
	 */
	private NameTable names;

	/**
	 * <b> MadsTransformer </b> is the class responsible for the parsing of the document. Its role is to execute the rules upon the elements
	 * in the document.
	 */
	private class MadsTransformer {
		/**
		 * Constructor that saves the Document to be parsed and builds a new name table from it.
		 * 
		 * @param root
		 *          The Document to be parsed for rule execution.
		 */
		MadsTransformer(Document root) {
			MadsTranslator.this.root = root;
			names = new NameTable(); //nettoie la table des nom
			names.createTable(MadsTranslator.this.root); // crée une nouvelle table avec les nom des stuct
		}

		/**
		 * Utility method for writing the XML string contained in the Document to a stream as XML.
		 * 
		 * @param out
		 *          The stream to write to.
		 */
		private void writeToFile(OutputStream out) throws Exception
			{
			// Rules may leave adjacent text nodes; normalize merges them before serialising.
			root.getDocumentElement().normalize();

			try {
				javax.xml.transform.TransformerFactory tFactory = javax.xml.transform.TransformerFactory.newInstance();
				Transformer t = tFactory.newTransformer();
				// Without an OutputDTD in the driver, the output has no DOCTYPE.
				if (dtdURI != null)
					{
					t.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, MadsTranslator.this.dtdURI);
					}
				t.setOutputProperty(OutputKeys.ENCODING, MadsTranslator.outputEncoding);
				t.setOutputProperty(OutputKeys.INDENT, "yes");
				t.transform(new DOMSource(MadsTranslator.this.root), new StreamResult(out));
			} catch (Exception e) {
				e.printStackTrace();
				// A serialisation failure goes on to the caller, as any other failure of the
				// translation.
				throw e;
			}
		}

		/**
		 * This method runs every rule group on the document until none of its rules modifies it any more.
		 */
		protected void transform() {
			// Each group runs to a fixpoint before the next one starts, and a later group's
			// changes never trigger an earlier group again. If a rule keeps returning true for the
			// same document, its loop never ends.
			continuer = true;
			System.out.println("Starting translation");
			System.out.println("Execution of removal rules");
			while (continuer)
				continuer = parse(root, transRulesVectR);
			continuer = true;
			System.out.println("Execution of multi-representation rules");
			while (continuer)
				continuer = parse(root, transRulesVectMR);
			continuer = true;
			System.out.println("Execution of spatial and temporal rules");
			while (continuer)
				continuer = parse(root, transRulesVectST);
			continuer = true;
			System.out.println("Execution of general rules");
			while (continuer)
				continuer = parse(root, transRulesVectGD);
			continuer = true;
			System.out.println("Execution of target rules");
			while (continuer)
				continuer = parse(root, transRulesVectC);
			System.out.println("Translation done");
		}

		/**
		 * Recursive method that parses the document applying applicable rules to every element traversed.
		 * 
		 * @param node
		 *          The node being parsed.
		 * @param transformRules
		 *          The Vector containing the rules to be executed.
		 * @return <b> True </b> if a rule modified the document.
		 */
		private boolean parse(Node node, Vector transformRules)
			{
			// continuer is the shared field, not a local: every nested call resets it, and the
			// value the deepest call leaves behind is what stops the child loop below and the rule
			// loop.
			continuer = false;

			NodeList list = node.getChildNodes();

			// Children are handled before their parent, and the scan stops at the first subtree a
			// rule changed. The NodeList is live, so indices past a change are unreliable; the
			// caller restarts from the root instead.
			for (int i = 0; i < list.getLength() && !continuer; i++)
				if (list.item(i) != null) continuer = parse(list.item(i), transformRules);

			if (!continuer)
				switch (node.getNodeType())
					{
					case Node.ELEMENT_NODE:
						{
						Iterator iter = transformRules.iterator();

						// Rules are tried in driver order, and only until one reports a change.
						// The same rule instance is reused for every node and every pass.
						while (iter.hasNext() && !continuer)
							{
							TransformRule rule = (TransformRule) iter.next();
							Node parent = node.getParentNode();
							Node grandParent = null;
							if( parent != null)
								grandParent = parent.getParentNode();
							// The cast holds because this case only handles ELEMENT_NODE. For the
							// document element the parent is the Document and grandParent is null,
							// so rules must accept a null third argument.
							continuer = rule.applyTransformRule(root, (Element) node, grandParent, names);
							}
						break;
						}
					case Node.TEXT_NODE:
					case Node.COMMENT_NODE:
					case Node.ATTRIBUTE_NODE:
					case Node.DOCUMENT_NODE:
					case Node.DOCUMENT_TYPE_NODE:
						break;
					default:
						System.out.println("Warning: detected UNSUPPORTED NODE: " + node.getNodeType() + " " + node.getNodeName());
					}
			return continuer;
			}
	}

	/**
	 * This method optimizes the rule transition by populating the vectors containing the rules to be executed with rules that will be actually
	 * executed, instead of loading every imaginable rule. The rules are transmitted from the driver Document and each is loaded using
	 * Reflection and created as a Class instance.
	 * 
	 * @param d
	 *          The driver XML Document.
	 */
	private void optimizeRulesFromDriver(Document d) {
		// Only direct children of the driver's root element are read. If several OutputDTD
		// elements are present, the last one wins.
		NodeList list = d.getDocumentElement().getChildNodes();
		String dir = "mads.translatormodule.translator.";
		for (int i = 0; i < list.getLength(); i++) {
			if (list.item(i).getNodeType() == Node.ELEMENT_NODE) {
				Element elem = (Element) list.item(i);
				if (elem.getTagName().equals("OutputDTD"))
					dtdURI = elem.getAttribute("uri");
				if (elem.getTagName().equals("ApplicableRule")) {
					String rule = elem.getAttribute("ref");
					// The "MR" check must come before the single-letter checks. A ref starting
					// with "M" but not "MR", or an empty ref, matches no branch and aborts the
					// whole translation. A class that fails to load is only logged and skipped.
					if (rule.startsWith("MR")) {
						System.out.println("Adding Rule " + elem.getAttribute("ref") + " to applicable transform rules MR");
						try {
							// The class name is the package plus "TransformRule" plus the ref. For
							// example, ref "MR1" loads
							// mads.translatormodule.translator.rules.multirepresentationrules.TransformRuleMR1.
							// A ref listed twice is loaded and run twice.
							transRulesVectMR.add(Class.forName(dir + "rules.multirepresentationrules.TransformRule" + elem.getAttribute("ref"))
									.newInstance());
						} catch (Exception e) {
							System.err.println("unable to load Transform rule");
							e.printStackTrace();
						}
					} else if (rule.startsWith("S") || rule.startsWith("T")) {
						System.out.println("Adding Rule " + elem.getAttribute("ref") + " to applicable transform rules ST");
						try {
							transRulesVectST.add(Class.forName(dir + "rules.spatiotemporalrules.TransformRule" + elem.getAttribute("ref"))
									.newInstance());
						} catch (Exception e) {
							System.err.println("unable to load Transform rule");
							e.printStackTrace();
						}
					} else if (rule.startsWith("G") || rule.startsWith("D")) {
						System.out.println("Adding Rule " + elem.getAttribute("ref") + " to applicable transform rules GD");
						try {
							transRulesVectGD.add(Class.forName(dir + "rules.generalrules.TransformRule" + elem.getAttribute("ref"))
									.newInstance());
						} catch (Exception e) {
							System.err.println("unable to load Transform rule");
							e.printStackTrace();
						}
					} else if (rule.startsWith("C")) {
						System.out.println("Adding Rule " + elem.getAttribute("ref") + " to applicable transform rules C");
						try {
							transRulesVectC.add(Class.forName(dir + "rules.targetrules.TransformRule" + elem.getAttribute("ref"))
									.newInstance());
						} catch (Exception e) {
							System.err.println("unable to load Transform rule");
							e.printStackTrace();
						}
					} else if (rule.startsWith("R")) {
						System.out.println("Adding Rule " + elem.getAttribute("ref") + " to applicable transform rules R");
						try {
							transRulesVectR.add(Class.forName(dir + "rules.removalrules.TransformRule" + elem.getAttribute("ref"))
									.newInstance());
						} catch (Exception e) {
							System.err.println("unable to load Transform rule");
							e.printStackTrace();
						}
					} else {
						throw new RuntimeException("Invalid rule naming");
					}
				}
			}
		}
	}

	/**
	 * Constructor that reads from and writes to a mur2 file: the <i>structure.xml</i> inside the mur2 file is used as the input file, with
	 * the rules present in the driver, then the output of the translation is saved into the mur2 file as translated/<i>driverName</i>,
	 * together with the output DTD.
	 * 
	 * @param inFile
	 *          The string containing path and filename of the input file (mur2)
	 * @param driverStream
	 *          The InputStream that contains the rule details.
	 * @param driverName
	 *          The String containing the file name under which the translation is stored in the mur2 file.
	 * @param online
	 *          The boolean that indicates whether DTD verification must be performed online or not.
	 * @exception Exception
	 *              if anything goes wrong in the transformation.
	 */
	public MadsTranslator(String inFile, InputStream driverStream, String driverName, boolean online) throws Exception {
		DTDResolver dtdResolver = new DTDResolver(online);
		// Parse Input file
		ZipFile mur2File = new ZipFile(inFile);
		dtdResolver.setZipDtd(mur2File);
		InputSource driverSource = new InputSource(driverStream);
		InputSource in = new InputSource(mur2File.getInputStream(mur2File.getEntry("structure.xml")));
		ZipUtils zipUtils = new ZipUtils(inFile);
		try {
			OutputStream outStream = zipUtils.replaceFile("translated/" + driverName);
			execute(in, outStream, driverSource, dtdResolver);
			mur2File.close();
			zipUtils.close();
			driverStream.close();
			// The driver must contain an OutputDTD element, since dtdURI is dereferenced here. The
			// name is what follows the last '/'; for example, ".../out/mads.dtd" gives "mads.dtd",
			// and a URI with no '/' is used whole. That name must also exist under /dtd/ on the
			// classpath.
			String dtdName = dtdURI.substring(dtdURI.lastIndexOf('/') + 1);
			InputStream dtdIn = getClass().getResourceAsStream("/dtd/" + dtdName);
			OutputStream tmp = zipUtils.replaceFile("dtd/" + dtdName);
			for (int c = dtdIn.read(); c >= 0; c = dtdIn.read())
				tmp.write(c);
			dtdIn.close();
			zipUtils.close();
			zipUtils.finish();
			System.gc();
		} catch (Exception e) {
			throw e;
		} finally {
			// Runs on success too, after finish().
			zipUtils.cancel();
			mur2File.close();
		}
	}

	/**
	 * Constructor able to handle both mur2 files and plain XML input files, which are processed using the private method <i>execute()
	 * </i>.
	 * 
	 * @param inFile
	 *          The string path to the target file
	 * @param outFile
	 *          The string filename of the output (translated) file
	 * @param driverStream
	 *          The InputStream containing the driver which tells the MadsTranslator which transformation rules need to be executed
	 * @param driverName
	 *          The String containing the file name of the driver.
	 * @param online
	 *          The boolean that indicates whether DTD verification must be performed online or not.
	 * @exception Exception
	 *              if anything goes wrong in the transformation.
	 */
	public MadsTranslator(String inFile, String outFile, InputStream driverStream, String driverName, boolean online) throws Exception {
		DTDResolver dtdResolver = new DTDResolver(online);
		ZipFile mur2File = null;
		// .mur2 input is detected by a case-sensitive suffix match. Anything else is read as a
		// plain XML file.
		if (inFile.endsWith(".mur2"))
			dtdResolver.setZipDtd(mur2File = new ZipFile(inFile));
		else
			dtdResolver.setZipDtd(null);
		InputSource driverSource = new InputSource(driverStream);
		InputSource in;
		if (inFile.endsWith(".mur2")) {
			// The archive the resolver reads the DTDs from also gives the schema.
			in = new InputSource(mur2File.getInputStream(mur2File.getEntry("structure.xml")));
		} else {
			in = new InputSource(new FileInputStream(inFile));
		}
		// An existing output file is truncated.
		OutputStream outStream = new FileOutputStream(outFile, false);
		try {
			execute(in, outStream, driverSource, dtdResolver);
			driverStream.close();
		} finally {
			outStream.close();
			in.getByteStream().close();
			if (mur2File != null)
				mur2File.close();
		}
	}

	/**
	 * Executes the transaltion of the document contained in "in" to the "out" stream using the rules specified in "d".
	 * 
	 * @param in
	 *          The input file
	 * @param out
	 *          the Output stream
	 * @param d
	 *          The driver, specifying the rules to execute
	 * @param r
	 *          The resolver used for the DTDs
	 * @exception Exception
	 *              if anything goes wrong in the transformation.
	 */
	private void execute(InputSource in, OutputStream out, InputSource d, EntityResolver r) throws Exception {
		boolean validation = true;
		boolean ignoreWhitespace = true;
		boolean ignoreComments = false;
		boolean putCDATAIntoText = false;
		boolean createEntityRefs = false;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setValidating(validation);
		dbf.setIgnoringComments(ignoreComments);
		// This setting only takes effect because validation is on and the parser can tell element
		// content from text.
		dbf.setIgnoringElementContentWhitespace(ignoreWhitespace);
		dbf.setCoalescing(putCDATAIntoText);
		dbf.setExpandEntityReferences(!createEntityRefs);
		// External entities are switched off. DTDs are still requested through the resolver set on
		// the builder, which can read them from the mur2 archive.
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setXIncludeAware(false);

		DocumentBuilder db = null;
		try {
			db = dbf.newDocumentBuilder();
			db.setEntityResolver(r);
		} catch (ParserConfigurationException pce) {
			// Parser with specified options cannot be built
			throw pce;
		}

		Document driver = null;
		try {
			OutputStreamWriter errorWriter = new OutputStreamWriter(System.err, outputEncoding);
			db.setErrorHandler(new MyErrorHandler(new PrintWriter(errorWriter, true)));
		} catch (UnsupportedEncodingException uee) {
			throw uee;
		}

		try {
			// The same validating builder reads the driver and the input. Any validity error in
			// either one becomes a SAXException through MyErrorHandler.
			driver = db.parse(d);
		} catch (SAXException se) {
			throw se;
		} catch (IOException ioe) {
			throw ioe;
		}
		// The driver is parsed and its rules and dtdURI are loaded before the input is parsed, so
		// both are in place when the transformer runs.
		optimizeRulesFromDriver(driver);
		Document d1 = null;
		try {
			d1 = db.parse(in);
		} catch (SAXException se) {
			throw se;
		} catch (IOException ioe) {
			throw ioe;
		}
		// Building the transformer replaces the name table with one built from d1.
		MadsTransformer trans = new MadsTransformer(d1);

		trans.transform();

		// Runs after all rule groups, so the names and the table written into d1 reflect the final
		// document.
		names.setNewNames("", d1);
		names.addTableToDoc(d1);

		trans.writeToFile(out);
		System.out.println("File saved");
	}

	/**
	 * Warnings are only printed. Errors and fatal errors throw, which ends the parse.
	 */
	private class MyErrorHandler implements ErrorHandler {
		/** Error handler output goes here */
		private PrintWriter out;

		MyErrorHandler(PrintWriter out) {
			this.out = out;
		}

		/**
		 * Returns a string describing parse exception details
		 */
		private String getParseExceptionInfo(SAXParseException spe) {
			String systemId = spe.getSystemId();
			// A missing system id is shown as the text "null" rather than causing a failure.
			if (systemId == null)
				systemId = "null";
			String info = "URI=" + systemId + " Line=" + spe.getLineNumber() + ": " + spe.getMessage();
			return info;
		}

		// The following methods are standard SAX ErrorHandler methods.
		// See SAX documentation for more info.

		@SuppressWarnings("unused")
		public void warning(SAXParseException spe) throws SAXException {
			out.println("Warning: " + getParseExceptionInfo(spe));
		}

		public void error(SAXParseException spe) throws SAXException {
			String message = "Error: " + getParseExceptionInfo(spe);
			throw new SAXException(message);
		}

		@SuppressWarnings("unused")
		public void fatalError(SAXParseException spe) throws SAXException {
			String message = "Fatal Error: " + getParseExceptionInfo(spe);
			throw new SAXException(message);
		}

	}
}
