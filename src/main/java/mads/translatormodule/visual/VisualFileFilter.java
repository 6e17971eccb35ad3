/*
 * Accepts regular files whose name ends with the given extension, and everything else, such as
 * directories, so they stay browsable; getDescription returns the type label.
 */
package mads.translatormodule.visual;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class VisualFileFilter extends FileFilter {

    private String fileType;
    private String fileExt;

    public VisualFileFilter(String type, String ext) {
      this.fileType = type;
      this.fileExt = ext;
    }

    public boolean accept(File f) {
       if (f.isFile()) {
	   if (f.getName().endsWith(this.fileExt))
	        return true;
	   return false;
       }
       return true;
    }

    public String getDescription() {
	return this.fileType;
    }
}
