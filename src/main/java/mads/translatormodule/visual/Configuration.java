package mads.translatormodule.visual;

import java.io.File;
import java.io.FileOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Class holding the current configuration of the translator
 *  configurations are saved in (and read from) XML files
 *  by default, the configuration file will be read in
 *  the "user.home" directory, under the name "MadsTranslator.cfg"
 *  Note that if the file doesn't exist, or cannot be read,
 *  a default configuration is calculated.
 *
 *  current format is:
 *  <configuration>
 *      <online value="false|true" />
 *      <fullProcessingMode value="false|true" />
 *      <jarpath>path</jarpath>
 *  </configuration>
 */
public class Configuration{
  /** Creates new Configuration */
  public Configuration() {
    // readConfigFile returns false on any exception, including a missing element. initDefault then
    // overwrites all three fields, even those already read.
    if (!readConfigFile(getDefaultFileName())) initDefault();
  }

  /** Constructor (private: used in clone)
   * @param cfg the Configuration to clone
   */
  private Configuration(Configuration cfg) {
        // Only the three settings are copied. doc is rebuilt on every save, so sharing it is never
        // needed.
        online = cfg.online;
        fullProcessingMode = cfg.fullProcessingMode;
	jarPath=cfg.jarPath;
  }

  /** return the "standard" configuration file name, eg for a windows user named Jo
   *  C:\Documents and Settings\JO\MadsTranslator.cfg
   *  @return the full path for the configuration file, based on "user.home" system property
   */
  public static String getDefaultFileName() {
    // String.valueOf turns a missing user.home into the text "null". With "/home/jo" the result is
    // "/home/jo/MadsTranslator.cfg".
    return new StringBuffer(String.valueOf(System.getProperty("user.home"))).append(File.separator).
           append("MadsTranslator.cfg").toString();
  }
  
  /** set default values
   */
  private void initDefault(){
     online=false;
     fullProcessingMode=false;
     jarPath="";
  }
  
  /** read the configuration file, using XML
   *  @param name the filename (usually this given by the getDefaultFileName method)
   */
  private boolean readConfigFile(String name){
    try {
      File cfgFile = new File(name);
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      DocumentBuilder db = dbf.newDocumentBuilder();
      // Parse errors and absent elements (getElementByName then returns null) all end in the
      // silent catch below.
      doc = db.parse(cfgFile);

      Element cfg=doc.getDocumentElement();

      //parsing of the Configuration parameters
      online = getBooleanAttribute(cfg, "online");
      // Fields are set one by one, so a failure on a later element leaves earlier ones changed
      // until the caller resets them.
      fullProcessingMode = getBooleanAttribute(cfg, "fullProcessingMode");
      jarPath=getStringAttribute(cfg , "jarpath");
      return true;
    } catch (Exception e){}
    return false;
  }

  /** save the configuration file, using XML
   *  @param name the filename (usually this given by the getDefaultFileName method)
   */
  private boolean saveConfigFile(String name){
    try {
      File cfgFile = new File(name);
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      DocumentBuilder db = dbf.newDocumentBuilder();
      // A fresh document on each save keeps elements from an earlier save from being appended
      // twice.
      doc = db.newDocument();

      //we create the XML document and finally write it
      Element cfg = doc.createElement("configuration");
      doc.appendChild(cfg);
      setBooleanAttribute(cfg, "online", online);
      setBooleanAttribute(cfg, "fullProcessingMode", fullProcessingMode);
      setStringAttribute(cfg, "jarpath", jarPath);
      
      TransformerFactory tFactory = TransformerFactory.newInstance();
      Transformer transformer = tFactory.newTransformer();
      // The XML declaration names ISO-8859-1, and the parser reads the file back with that
      // encoding.
      transformer.setOutputProperty(OutputKeys.ENCODING, "ISO-8859-1");
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");

      FileOutputStream fos = new FileOutputStream(cfgFile);
      DOMSource source = new DOMSource(doc);
      StreamResult result = new StreamResult(fos);
      transformer.transform(source,result);
      fos.flush();
      fos.close();
      return true;
    } catch (Exception e){e.printStackTrace();}
    return false;
  }

  /** Helper to get the first descendant of an Element with a given name */
  private Element getElementByName(Element e,String name){
    // Searches all descendants in document order. item(0) is null when no element matches, and
    // callers then throw NullPointerException.
    return (Element)e.getElementsByTagName(name).item(0);
  }

  /** Helper to get the "value" attribute of an element,as a boolean
   */
  private boolean getBooleanAttribute(Element el , String name){
    Element e = getElementByName(el , name);
    // Only the exact text "true" counts. "TRUE", other values or a missing attribute (read as "")
    // all give false.
    if (e.getAttribute("value").equals("true")) return true;
    else return false;
  }

  /** Helper to set the "value" attribute element,as a boolean
   */
  private void setBooleanAttribute(Element e, String name, boolean value){
    // Uses the doc field, so this may only run after saveConfigFile has created the document.
    Element elem = doc.createElement(name);
    if (value) elem.setAttribute("value", "true");
    else elem.setAttribute("value", "false");
    e.appendChild(elem);
  }

  /** Helper to get the text content of an element,as a string
   */
  private String getStringAttribute(Element el , String name){
    Element e = getElementByName(el , name);
    NodeList nl = e.getChildNodes();
    for (int i=0 ; i<nl.getLength() ; i++){
      Node n = nl.item(i);
      // Returns only the first text node, untrimmed. Text split by a comment or CDATA yields just
      // its first part.
      if (n.getNodeType() == Node.TEXT_NODE)
        return n.getNodeValue();
    }
    // An empty <jarpath/> element yields "".
    return ""; //the configuration value has not been defined
  }

  /** Helper to add an element holding a string as its text content
   */
  private void setStringAttribute(Element e, String name, String value){
    Element elem = doc.createElement(name);
    Node text = doc.createTextNode(value);
    elem.appendChild(text);
    e.appendChild(elem);
  }

  /** save current configuration to the default configuration file
   *  @return true is the file has been saved, false if an error occurred
   */
  public boolean save(){
    return saveConfigFile(getDefaultFileName());
  }

  /** check current value for online use
   * @return current online flag value
   */
  public boolean isOnline(){return online;}

  /** the online flag value
   * @param flag the new online flag value
   */
  public void setOnline(boolean flag){online=flag;}

  /** check current value for full processing mode
   * @return current full processing mode flag value
   */
  public boolean isFullProcessingMode(){return fullProcessingMode;}

  /** the fullProcessingMode flag value
   * @param flag the new full processing mode flag value
   */
  public void setFullProcessingMode(boolean flag){fullProcessingMode=flag;}
  
   /** the jarPath
   * @param s the new path to jar wrapper
   */
  public void setJarPath(String s){jarPath=s;}

  /** check current value for the jar wrapper path
   * @return current jarpath
   */
  public String getJarPath(){return jarPath;}
  
  /** Clone this object
   * @return a clone of this object
   */
  public Object clone(){
    // Does not call super.clone, so Configuration needs no Cloneable.
    return new Configuration(this);
  }


  /** flag for online use */
  private boolean online;
  /** flag for full processing mode (asking the wrapper to use a GUI) */
  private boolean fullProcessingMode;
  /** the XML configuration document */
  private Document doc;
  /** the path to the wrapper jars */
  private String jarPath;
}
