/*
 * Lets the user edit a private copy of a Configuration through two check boxes and a read-only
 * wrapper path field. The constructor fills the widgets from the copy. OK writes the widgets back
 * into it and sets isOK. Cancel or closing the window leaves isOK false. The caller reads
 * getConfig after the dialog closes and gets null unless OK was pressed. Nothing here writes the
 * file, so the caller must call save on the result to keep it.
 */
package mads.translatormodule.visual;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/** a small dialog for configure interactions with the translator (jCheckBox1 == online use, jCheckBox2 == full interaction mode)
 */
public class Configure extends JDialog {
    /** Creates new Configure dialog 
     * @param parent the parent Frame
     * @param modal the flag set if the dialog is modal
     * @param cfg the configuration to apply
     */
    public Configure(Frame parent, boolean modal, Configuration cfg) {
        super(parent, modal);
        // The widgets must exist before the constructor sets their values below.
        initComponents();
	// With no configuration given, a new one is loaded from the default file, or defaults are used
	// if that fails. Otherwise a clone is edited, so Cancel leaves the caller's object untouched.
	if(cfg == null)
    	  config=new Configuration();
	else
	  config = (Configuration)cfg.clone();
	jCheckBox1.setSelected(config.isOnline());
	jCheckBox2.setSelected(config.isFullProcessingMode());
	jTextField1.setText(config.getJarPath());
    }

    /** This method is called from within the constructor to
     * initialize the form. 
     */
    private void initComponents() {
        jPanel1 = new JPanel();
        jPanel3 = new JPanel();
        jCheckBox1 = new JCheckBox();
        jPanel4 = new JPanel();
        jCheckBox2 = new JCheckBox();
        jPanel5 = new JPanel();
        jTextField1 = new JTextField();
        jButton3 = new JButton();
        jPanel2 = new JPanel();
        jButton1 = new JButton();
        jButton2 = new JButton();

        // Closing the window goes through ConfigureWindowListener to closeDialog, which leaves
        // isOK false just like Cancel.
        addWindowListener(new ConfigureWindowListener(this));

        jPanel1.setLayout(new GridBagLayout());

        // Minimum and preferred sizes are fixed at 400x202, which is the size pack uses for the
        // options area.
        jPanel1.setMinimumSize(new Dimension(400, 202));
        jPanel1.setPreferredSize(new Dimension(400, 202));
        jPanel3.setLayout(new FlowLayout(FlowLayout.LEFT));

        jPanel3.setBorder(new TitledBorder("DTD"));
        jCheckBox1.setText("Use online DTD");
        jPanel3.add(jCheckBox1);

        // The three titled panels are stacked at gridy 0, 1 and 2. HORIZONTAL fill with weightx
        // 1.0 stretches each one to the dialog width.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        gridBagConstraints.weightx = 1.0;
        jPanel1.add(jPanel3, gridBagConstraints);

        jPanel4.setLayout(new FlowLayout(FlowLayout.LEFT));

        jPanel4.setBorder(new TitledBorder("Wrapper Interactions"));
        jCheckBox2.setText("View wrapper window (if available)");
        jPanel4.add(jCheckBox2);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        gridBagConstraints.weightx = 1.0;
        jPanel1.add(jPanel4, gridBagConstraints);

        jPanel5.setLayout(new GridBagLayout());

        jPanel5.setBorder(new TitledBorder("Wrapper Path"));
        // The path can only change through Browse, so it is always an absolute directory path or
        // the value loaded from the configuration.
        jTextField1.setEditable(false);
        jTextField1.setHorizontalAlignment(SwingConstants.LEFT);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        jPanel5.add(jTextField1, gridBagConstraints);

        jButton3.setText("Browse...");
        jButton3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                browse(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        // The left inset is 0 because the text field already leaves 5 pixels on its right.
        gridBagConstraints.insets = new Insets(5, 0, 5, 5);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        jPanel5.add(jButton3, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        gridBagConstraints.weightx = 1.0;
        jPanel1.add(jPanel5, gridBagConstraints);

        getContentPane().add(jPanel1, BorderLayout.CENTER);

        jPanel2.setLayout(new GridBagLayout());

        jButton1.setIcon(new ImageIcon(getClass().getResource("/icons/OK_24.gif")));
        jButton1.setText("OK");
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        // Equal weightx on OK and Cancel splits the spare width, spreading the two buttons evenly.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(15, 15, 15, 15);
        jPanel2.add(jButton1, gridBagConstraints);

        jButton2.setIcon(new ImageIcon(getClass().getResource("/icons/Stop_24.gif")));
        jButton2.setText("Cancel");
        jButton2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(15, 15, 15, 15);
        jPanel2.add(jButton2, gridBagConstraints);

        getContentPane().add(jPanel2, BorderLayout.SOUTH);

        // Sizes the dialog to its components' preferred sizes.
        pack();
    }
    
  /**
   * Only directories can be chosen. If the chooser is cancelled, the field keeps its previous
   * text.
   */
  private void browse(ActionEvent evt){
     JFileChooser jfc = new JFileChooser();
     jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
     int result = jfc.showOpenDialog(this);
     if (result==JFileChooser.APPROVE_OPTION)
         jTextField1.setText(jfc.getSelectedFile().getAbsolutePath());
  }
    
    
    /**
     * isOK is set before the widget values are copied into the clone, and both happen before
     * dispose, so getConfig afterwards returns the updated copy.
     */
    private void jButton1ActionPerformed(ActionEvent evt) {
	isOK=true;
	config.setOnline(jCheckBox1.isSelected());
	config.setFullProcessingMode(jCheckBox2.isSelected());
	String tmp = jTextField1.getText();
	config.setJarPath(tmp);
	setVisible(false);
	dispose();
    }
    
    /**
     * The clone is left as it was and isOK stays false, so getConfig returns null.
     */
    private void jButton2ActionPerformed(ActionEvent evt) {
	isOK=false;
	setVisible(false);
	dispose();
    }
    
    /** Closes the dialog. Use with the ConfigureWindowListener
      * @param evt the WindowEvent
      */
    final void closeDialog(WindowEvent evt) {
	// Does not touch isOK, so a window closed this way counts as not confirmed.
	setVisible(false);
	dispose();
    }
    
    /** is this dialog closed by the OK button ?
      * @return true if closed by OK button, false otherwise
      */ 
    public boolean isOKClosed(){return isOK;}
    
    /** get the resulting configuration
      * if Configure dialog has not been closed by OK button, a null is returned value
      * @return the result
      */
    public Configuration getConfig(){
	// Returns null when the dialog was cancelled, closed, or not yet confirmed.
	if (!isOK) return null;
	return config;
    }
    
    private JPanel jPanel5;
    private JPanel jPanel4;
    private JPanel jPanel3;
    private JPanel jPanel2;
    private JButton jButton3;
    private JPanel jPanel1;
    private JButton jButton2;
    private JButton jButton1;
    private JCheckBox jCheckBox2;
    private JCheckBox jCheckBox1;
    private JTextField jTextField1;

    
    ///////
    // members 
    //////
    
    private boolean isOK=false;
    /**
     * The dialog's own copy: either the clone or a freshly loaded configuration, never the
     * caller's instance.
     */
    private Configuration config =null;
}
