package mads.translatormodule.visual;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** DriverList uses an XML file which contains the list of drivers provided with MadsT */
public class DriverList{

    /** Creates new DriverList */
    public DriverList() {
	//get the drivers definition file
        Class cl = getClass();
        // Read from the class path. A null stream makes parse throw, and that is caught below.
        InputStream in = cl.getResourceAsStream("/driver/drivers.xml");
	
	try{
          DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
          DocumentBuilder db = dbf.newDocumentBuilder();
          Document doc = db.parse(in);
	  NodeList nl = doc.getElementsByTagName("driver");
	  int j = nl.getLength();
	  
	  // Arrays are allocated only after a successful parse. On failure all four stay null, so
	  // check isListEmpty before the index getters.
	  driverNames= new String[j];
	  driverFiles= new String[j];
	  driverWrappers =new String[j];
	  wrapperJAR=new String[j];
		
	  for (int i=0 ; i<j ; i++){
	    Element e = (Element)nl.item(i);
	    // getAttribute returns "" for a missing attribute, so names and config filenames are never
	    // null.
	    driverNames[i] = e.getAttribute("name");
	    driverFiles[i] = e.getAttribute("cfgfile");
	    // A wrapper jar counts only with a wrapper class. Without one, both entries stay null.
	    if (e.hasAttribute("wrapperclass")){
	      driverWrappers[i]=e.getAttribute("wrapperclass");
	      if (e.hasAttribute("wrapperjar")){
	          wrapperJAR[i]=e.getAttribute("wrapperjar");
	      }
	      else wrapperJAR[i]=null;
	    }
	    else driverWrappers[i]=null;
	  }
        } catch(Exception e){
          System.err.println("Invalid driver configuration file !");
          System.err.println(new StringBuffer("(Error was: ").append(e.toString()).append(")").toString());
        }
    }
  
    /** get the list of driver names 
     * @return the list of driver names (null if the driver file could not be read)
     */
    public String [] getDriverNames(){return driverNames;}
    
    /** have we found any driver ? 
     * @return true is the list of driver names is empty
     */
    public boolean isListEmpty(){
	if (driverNames == null) return true;
	if (driverNames.length == 0) return true;
	return false;
    }
    
    /** get the i-th driver configuration filename
     * @param i the number of the driver
     * @return null if i is <0 or i >= length, else the driver filename
     */
    public String getDriver(int i){
	// Both bounds are checked so an out-of-range combo index yields null instead of an exception.
	if (i<0) return null;
	if (i>=driverFiles.length) return null;
	return driverFiles[i];
    }
    
     /** get the i-th driver Wrapper Class
     * @param i the number of the driver
     * @return null if i is <0 or i >= length, else the wrapper class name (may be null)
     */
    public String getWrapperClass(int i){
	if (i<0) return null;
	if (i>=driverWrappers.length) return null;
	return driverWrappers[i];
    }
    
     /** get the i-th driver Wrapper JAR
     * @param i the number of the driver
     * @return null if i is <0 or i >= length, else the wrapper jar name (may be null)
     */
    public String getWrapperJAR(int i){
	if (i<0) return null;
	if (i>=wrapperJAR.length) return null;
	return wrapperJAR[i];
    }
    
    /** get the number of driver found (including those that may not have a configuration filename)
     * @return the number of driver found
     */
    public int getLength(){
	if (driverNames == null) return 0;
	return driverNames.length;
    }
    
    
    /** the list of driver names */
    private String [] driverNames;
    
    /** the list of driver configuration filenames */
    private String [] driverFiles;
    
    /** the list of driver wrapper classes (may be null) */
    private String [] driverWrappers;
    
    /** the list of driver wrapper jars (may be null) */
    private String [] wrapperJAR;
}
