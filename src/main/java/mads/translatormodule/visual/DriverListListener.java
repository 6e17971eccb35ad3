package mads.translatormodule.visual;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

/** listener on the driver combo box  
 *  a specific class allows implementing one listener, that is used
 *  in several place in VisualTranslator
 */
public class DriverListListener implements ItemListener{
    /** Creates new DriverListListener */
    public DriverListListener(VisualTranslator vt) {
        this.vt=vt;
	fullProcessMode=false;
    }
    
    /** set the fullProcessingMode flag, so the listener will load and start a wrapper (if any)
     */
    public void setFullProcessingMode(boolean flag){
      fullProcessMode=flag;
      if (flag) {
	      // Fires a SELECTED event for the current item so the wrapper for the chosen driver loads
	      // at once.
	      ItemEvent ie = new ItemEvent(vt.jComboBox1, ItemEvent.ITEM_STATE_CHANGED,
	          vt.jComboBox1.getSelectedItem(), ItemEvent.SELECTED);
	      itemStateChanged(ie);
      }
      else{
	// Turning the mode off removes the panel and drops the wrapper, then resizes the window.
	if (vt.wrapperPanel!=null){
	  vt.jPanel3.remove(vt.wrapperPanel);
	  vt.wrapperPanel=null;
	  vt.wrapper=null;
	  vt.jPanel3.setVisible(false);
	  vt.pack();
	  vt.repaint();
	}
      }
    }
    
    /** main implemented method   
     *  change the wrapper panel (if any) accordingly to the selected driver
     *  also enable the jButton3 if its selected item is "other"
    */
    public void itemStateChanged(ItemEvent itemEvent){
	// A selection change also fires DESELECTED for the old item; only the new selection acts.
	if (itemEvent.getStateChange() != ItemEvent.SELECTED) return;
	// Cleared first so a failed load below leaves no stale wrapper.
	vt.wrapper = null;
	if (itemEvent.getItem().equals(vt.otherItem)) {
	    vt.jButton3.setEnabled(true);
	    if (!fullProcessMode) return;
	    if (vt.wrapperPanel !=null){
	        vt.jPanel3.remove(vt.wrapperPanel);
	        vt.wrapperPanel = null;
  		vt.wrapper = null;
	        vt.jPanel3.setVisible(false);
	        vt.pack();
	        vt.repaint();
	    }
	}else{
	    vt.jButton3.setEnabled(false);
	    if (!fullProcessMode) return;
	    if (vt.wrapperPanel !=null){
	        vt.jPanel3.remove(vt.wrapperPanel);
	        vt.wrapperPanel = null;
  		vt.wrapper = null;
	        vt.jPanel3.setVisible(false);
	    }
	    try{
    		String jarName = vt.driverList.getWrapperJAR(vt.jComboBox1.getSelectedIndex());
		URL [] url = new URL[1];
		// file: and http: names are used as given. Other names are appended to the configured jar
		// path with "/". A null jar name throws and lands in the catch.
		if(jarName.startsWith("file:"))
			url[0] = new URL(jarName);
		else if(jarName.startsWith("http:"))
			url[0] = new URL(jarName);
		else{						
	  	        url[0] = new URL(new StringBuffer(String.valueOf(vt.getJarPath())).append("/").append(jarName).toString());	
		}	  
	      	String wrapperClass = vt.driverList.getWrapperClass(vt.jComboBox1.getSelectedIndex());
	      	if (wrapperClass == null)return;
	      	// A new loader per selection, delegating to this class's loader for shared types such
	      	// as WrapperInterface. The previous selection's loader is closed first.
	      	if (ucl != null) ucl.close();
	      	ucl = URLClassLoader.newInstance(url, getClass().getClassLoader());
	      	Class wrapper = Class.forName(wrapperClass, true, ucl);
	      	// The wrapper class needs a public no-argument constructor and must implement
	      	// WrapperInterface.
	      	vt.wrapper = (WrapperInterface)wrapper.newInstance();
	      	vt.wrapperPanel = vt.wrapper.getSetupPanel();
		if (vt.outFile!=null)
		  vt.wrapper.setTranslatedFile(new File(vt.outFile));
	      	vt.jPanel3.setVisible(true);
	      	vt.jPanel3.add(vt.wrapperPanel);
	   	vt.pack();
	      	vt.repaint();
	    }
	    catch (Exception e){
 	       // Any load failure is silent: the window is only laid out again, with no wrapper panel.
 	       vt.pack();
	       vt.repaint();
	    }
	}
    }

    ///////////
    //members
    
    /** a reference to the VisualTranslator that owns the DriverListListener */
    private VisualTranslator vt;

    /** a classloader to load required classes from a wrapper */
    private URLClassLoader ucl;

    /** 
     *  flag to tell if we must load a wrapper of not
     */
    private boolean fullProcessMode;

}
