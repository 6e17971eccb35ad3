package mads.translatormodule.visual;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** small window listener to close the configure dialog
 */
final class ConfigureWindowListener extends WindowAdapter{
    /** was created for a Configure */
    ConfigureWindowListener(Configure c){owner=c;}
    
    /**
     * Hides and disposes without touching isOK, so closing counts as Cancel.
     */
    public void windowClosing(WindowEvent evt){
        owner.closeDialog(evt);
    }
    
    private final Configure owner;
}
