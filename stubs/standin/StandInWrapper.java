/*
 * Stand-in for a wrapper: the outside program that a driver may name to turn the translated
 * schema into a target system's definitions. None ships with the translator; this one only
 * shows, in its setup panel, the file the window last handed to it.
 */
package standin;

import java.io.File;

import javax.swing.JLabel;
import javax.swing.JPanel;

import mads.translatormodule.visual.WrapperInterface;

public class StandInWrapper implements WrapperInterface {

    private JPanel panel = new JPanel();
    private JLabel file = new JLabel("No translated file set yet");

    public StandInWrapper() {
        panel.add(file);
    }

    /** An empty path is what the window hands over when no output is chosen. */
    public void setTranslatedFile(File f) {
        file.setText(f.getPath().length() == 0 ? "No translated file set yet" : "Translated file: " + f.getPath());
    }

    public JPanel getSetupPanel() {
        return panel;
    }
}
