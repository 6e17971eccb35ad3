/*
 * File chooser that checks the selection on approval and keeps the dialog open on any failure. The
 * name must end with one of the given suffixes; then an input must already exist, while an output
 * is created, or overwriting it is confirmed if it is already there.
 */
package mads.translatormodule.visual;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class VisualFileChooser extends JFileChooser {

    private boolean checkExists;
    private String[] exts;

    public VisualFileChooser(boolean checkExists, String[] exts) {
	super();
	this.checkExists = checkExists;
	this.exts = exts;
    }

    public void approveSelection() {
	File f = this.getSelectedFile();
	boolean valid = false;
	// Stops at the first matching suffix: with {".xml", ".mur2"}, "model.mur2" matches at i = 1,
	// and an empty array rejects every file.
	for(int i = 0; (i < this.exts.length) && !valid; i++) {
	    if(f.getName().endsWith(this.exts[i])) {
		valid = true;
	    } 
	}

	if(!valid) {
	    JOptionPane.showMessageDialog(this, 
					  new StringBuffer("File ")
					  .append(f.getName())
					  .append(" doesn't have a valid extension file")
					  .toString(), 
					  "Error",
					  JOptionPane.ERROR_MESSAGE);
	    return;
	}
 
	if(this.checkExists) {
	    if(!f.exists()) {
		JOptionPane.showMessageDialog(this, 
					      new StringBuffer("File ")
					      .append(f.getName())
					      .append(" doesn't exists")
					      .toString(), 
					      "Error",
					      JOptionPane.ERROR_MESSAGE);
		return;	       
	    }
	} else {
	    try {
		// createNewFile returns false when the file already exists; when it returns true, an empty
		// file is created right away.
		if(!f.createNewFile()) {
		    int conf = JOptionPane.showConfirmDialog(this,
							     new StringBuffer("File ")
							     .append(f.getName())
							     .append(" exists. \n")
							     .append("Do you want to overwrite it ?")
							     .toString(),
							     "Question",
							     JOptionPane.YES_NO_OPTION);
		    // 1 is NO_OPTION; closing the dialog gives CLOSED_OPTION (-1), which falls through and
		    // approves the file as if overwriting were accepted.
		    if(conf == 1) {
			return;
		} 
	    }
	    } catch(Exception e) {
		JOptionPane.showMessageDialog(this,
					      new StringBuffer("Cannot write to file ")
					      .append(f.getName())
					      .toString(),
					      "Error",
					      JOptionPane.ERROR_MESSAGE);
		return;
	    }
	}

	super.approveSelection();
    }
}
