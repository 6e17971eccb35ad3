/*
 * Takes a translated File and supplies a JPanel for setup.
 */
package mads.translatormodule.visual;

import java.io.File;

import javax.swing.JPanel;

public interface WrapperInterface {

    public void setTranslatedFile(File f);

    public JPanel getSetupPanel();
}
