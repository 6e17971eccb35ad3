/*
 * Shows a Swing window where the user picks an input schema file (.xml or .mur2), an output target
 * and a translation driver, then runs MadsTranslator on a background thread. The constructor loads
 * the driver list and configuration, builds the layout through jbInit, and redirects System.out
 * and System.err into a read-only text pane, so anything printed during translation appears there
 * in a default or red style. The selection handlers keep inFile, outFile, driverFile and the combo
 * box entries in step, and pass the output file to the optional wrapper whenever it changes.
 * jButton4_actionPerformed checks these fields, opens the driver stream, disables the start
 * controls and starts run; stop re-enables them, and exit restores the original streams before
 * quitting or disposing the frame.
 */
package mads.translatormodule.visual;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.text.Document;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import mads.translatormodule.translator.MadsTranslator;

/**
 * A visual Swing interface to the MadsTranslator.
 */
public class VisualTranslator extends JFrame implements StatusReport, Runnable {

    // variables relatives à l'interface graphique.
    private BorderLayout borderLayout1 = new BorderLayout();
    private JScrollPane jScrollPane1 = new JScrollPane();
    /**
     * Log pane: made read-only in jbInit and filled only through statusReport with text from the
     * redirected streams.
     */
    private JTextPane jTextArea1 = new JTextPane();
    private JPanel jPanel1 = new JPanel();
    private JPanel jPanel2 = new JPanel();
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private JLabel jLabel1 = new JLabel();
    private JLabel jLabel2 = new JLabel();
    private JLabel jLabel3 = new JLabel();
    /**
     * Shows only the name of the chosen input file; the full path is kept in inFile.
     */
    private JTextField jTextField1 = new JTextField();
    /**
     * jButton1 to jButton4 choose the input, output and driver files and start the translation;
     * menu items reuse the same handlers.
     */
    private JButton jButton1 = new JButton();
    private JButton jButton2 = new JButton();
    JButton jButton3 = new JButton();	// accessible pour activer et désactiver le bouton de l'extérieur.
    private JButton jButton4 = new JButton();
    private Document doc = jTextArea1.getDocument();	// variables utilisée pour la redirection de System.out
    /**
     * Both styles derive from the default style context; errorStyle only adds a red foreground.
     */
    private Style defaultStyle;
    private Style errorStyle;
    private volatile Thread thread;					// thread exécutant la traduction.
    /**
     * Holds the last StatusUpdate posted to the event queue; each report replaces it.
     */
    private StatusUpdate updateStatus;
    DriverList driverList;					// la liste des drivers.

    /**
     * Shown in the window title and the About dialog.
     */
    private String version = "1.9";
    /**
     * Null until an input file is known; jButton4_actionPerformed refuses to start while it is
     * null.
     */
    private String inFile = null;
    /**
     * Null while the "Other: ..." placeholder is selected with no file picked; equal to inFile
     * when the output is written back into a .mur2 archive.
     */
    String outFile = null;
    private String driverFile = null;	// le nom du fichier driver sélectionné, null si aucun.
    private String driverName;	// le nom du driver (nom du fichier driver, sans le path)
    private InputStream driverStream;	// l'inputstream du driver, null si aucun.

    private File path = null;	// path courant sélectionné (utilisé pr le FileChooser)

    /**
     * Starting directory of the driver chooser: the absolute "driver" directory under the working
     * directory, replaced by the last chosen driver file.
     */
    private File driverPath = new File(new File("driver" + File.separator).getAbsolutePath());

    private JMenuBar jMenuBar1 = new JMenuBar();
    private JMenu jMenu1 = new JMenu();
    private JMenuItem jMenuItem1 = new JMenuItem();
    private JMenuItem jMenuItem2 = new JMenuItem();
    private JMenuItem jMenuItem3 = new JMenuItem();
    private JMenuItem jMenuItem4 = new JMenuItem();
    private JMenuItem jMenuItem6 = new JMenuItem();
    private JMenu jMenu2 = new JMenu();
    private JMenuItem jMenuItem5 = new JMenuItem();
    private JMenuItem jMenuItem7 = new JMenuItem();
    private JMenu jMenu3 = new JMenu();
    private JMenuItem jMenuItem8 = new JMenuItem();
    private JMenuItem jMenuItem9 = new JMenuItem();
    private JMenuItem jMenuItem10 = new JMenuItem();
    /**
     * Hidden in jbInit; kept package-visible together with wrapperPanel and wrapper for code
     * outside this class.
     */
    JPanel jPanel3 = new JPanel();
    JPanel wrapperPanel = null;
    /**
     * When non-null, told the new output file each time outFile changes, or an empty path when the
     * placeholder is selected.
     */
    WrapperInterface wrapper = null;
    private Border border1;
    private Border border2;
    private BorderLayout borderLayout2 = new BorderLayout();
    /**
     * Built-in driver names followed by one last entry, otherItem; a selected index below
     * driverList.getLength() means a built-in driver.
     */
    JComboBox jComboBox1;
    /**
     * Label of the last driver entry: starts as "Other..." and becomes "Other: <name>" after a
     * driver file is chosen.
     */
    String otherItem;
    /**
     * Created with the online flag from the configuration and updated after the Preferences
     * dialog.
     */
    private DTDResolver dtdResolver;
    /**
     * True only when built with a file to translate; exit then disposes the frame instead of
     * calling System.exit.
     */
    private boolean noExit = false;
    JMenuItem setup = new JMenuItem();

    // variables relatives à la sauvegarde de la configuration.
    private Configuration config;
    /**
     * Listens to the driver combo and receives the full processing mode from the configuration, at
     * start and after Preferences.
     */
    private DriverListListener dll;
    private JComboBox jComboBox2;
    /**
     * Selecting this entry makes the output the input archive itself and disables the output
     * chooser.
     */
    private String mur2Item = "Archive Handling";
    private String otherItem2 = "Other: ...";
    /**
     * Original streams saved before redirection so exit can put them back.
     */
    private PrintStream defaultOut;

    private PrintStream defaultErr;

    /**
     * Constructor for use if the application is called directly from command line having a file to translate as argument.
     *
     * @param inFile File to translate
     */
    public VisualTranslator(File inFile) {
        // this() builds and shows the frame first; the fields are filled in afterwards. The last
        // four characters are cut as the extension, e.g. "schema.xml" gives outFile
        // "schema.out.xml".
        this();
        this.inFile = inFile.toString();
        outFile = this.inFile.substring(0, this.inFile.length() - 4) + ".out.xml";
        String outName = "Other: " + inFile.getName().substring(0, inFile.getName().length() - 4) + ".out.xml";
        jTextField1.setText(new File(this.inFile).getName());
        // The new entry is added and selected before the placeholder is removed, so comboOut sees
        // a file entry and enables the output button, and the combo never becomes empty.
        jComboBox2.addItem(outName);
        jComboBox2.setSelectedItem(outName);
        jComboBox2.removeItem(otherItem2);
        // Starting point of the next input or output chooser.
        path = new File(new File(this.inFile).getAbsolutePath());
        noExit = true;
        if (wrapper != null) {
            wrapper.setTranslatedFile(new File(outFile));
        }
    }

    /**
     * Constructor (need to init the JFrame)
     * All configuration settings are read through a Configuration object.
     */
    public VisualTranslator() {
        // Any exception is printed and the remaining steps, including showing the frame, are
        // skipped.
        try {
            otherItem = "Other...";
            driverList = new DriverList();			// getting the driver list
            config = new Configuration();			// construction of the configuration.
            dtdResolver = new DTDResolver(config.isOnline());	// we need to have the connection in the Resolver !
            if (!driverList.isListEmpty()) {
                jComboBox1 = new JComboBox(driverList.getDriverNames());		// fill the combo with list of drivers contained in file.
            } else {
                jComboBox1 = new JComboBox();
            }
            // otherItem is always appended last, after any built-in drivers, which the index test
            // in jButton4_actionPerformed relies on.
            jComboBox1.addItem(otherItem);
            jComboBox2 = new JComboBox();
            jComboBox2.addItem(otherItem2);
            // Runs after both combos exist because jbInit places them into the grid.
            jbInit();		// creating the user interface

            // putting the styles used to modify text in JTextPane
            Style def = StyleContext.getDefaultStyleContext().
                    getStyle(StyleContext.DEFAULT_STYLE);
            defaultStyle = jTextArea1.addStyle("default", def);
            errorStyle = jTextArea1.addStyle("error", def);
            StyleConstants.setForeground(errorStyle, Color.red);

            // setting the default JTextPane's size to be 10 rows
            int height = 10 * StyleConstants.getFontSize(def);
            jTextArea1.setMinimumSize(new Dimension(200, height));
            jTextArea1.setPreferredSize(new Dimension(200, height));
            jScrollPane1.setMinimumSize(new Dimension(200, height));
            jScrollPane1.setPreferredSize(new Dimension(200, height));

            // adding the WindowListener to clear the system streams when exiting.
            addWindowListener(new WindowAdapter() {
                public void windowClosed(WindowEvent e) {
                }

                // Closing the window takes the same path as the Exit menu item, so streams are
                // restored first.
                public void windowClosing(WindowEvent e) {
                    exit();
                }

            });

            // Loaded through the class loader, so the icon path is resolved from the classpath
            // root.
            ImageIcon icon = new ImageIcon(getClass().getClassLoader().getResource("icons/translator_32.gif"));
            setIconImage(icon.getImage());

            dll = new DriverListListener(this);
            dll.setFullProcessingMode(config.isFullProcessingMode());
            jComboBox1.addItemListener(dll);
            // A synthetic selection of the first driver lets dll set up the output combo as if the
            // user had picked it.
            ItemEvent ie = new ItemEvent(jComboBox1, ItemEvent.ITEM_STATE_CHANGED, jComboBox1.getItemAt(0), ItemEvent.SELECTED);
            dll.itemStateChanged(ie);			// inialisation de combo2 en fonction du premier item de la liste.

            // Attached only after that initial call, so whatever dll does to the output combo then
            // does not reach comboOut.
            jComboBox2.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent ie) {
                    comboOut(ie);
                }
            });

            // redirecting System.out.
            StatusReportStream defSRS = new StatusReportStream(this, defaultStyle);
            PrintStream defPS = new PrintStream(defSRS);

            StatusReportStream errSRS = new StatusReportStream(this, errorStyle);
            PrintStream errPS = new PrintStream(errSRS);

            // redirecting System.err.
            defaultErr = System.err;
            defaultOut = System.out;
            System.setOut(defPS);
            System.setErr(errPS);

            // pack sizes the frame from the preferred sizes set above before it is shown.
            pack();
            setVisible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void main(String[] args) {
        if (args.length > 0) {
            new VisualTranslator(new File(args[0]));
        } else {
            new VisualTranslator();
        }
    }

    /**
     * Builds the user interface.
     *
     * @throws Exception In case of error in initialisation
     */
    private void jbInit() throws Exception {
        border1 = BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(Color.white, new Color(142, 142, 142)), BorderFactory.createEmptyBorder(5, 5, 5, 5));
        border2 = BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(Color.white, new Color(142, 142, 142)), BorderFactory.createEmptyBorder(5, 5, 5, 5));
        this.setJMenuBar(jMenuBar1);
        this.setTitle("Murmur Translator " + version);
        getContentPane().setLayout(borderLayout1);

        // The log is output only; users cannot type into it.
        jTextArea1.setEditable(false);
        jPanel2.setLayout(gridBagLayout1);
        jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel1.setHorizontalTextPosition(SwingConstants.RIGHT);
        jLabel1.setText("MADS schema (Input):");
        jLabel2.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel2.setHorizontalTextPosition(SwingConstants.RIGHT);
        jLabel2.setText("MADS- schema (Output):");
        jLabel3.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel3.setHorizontalTextPosition(SwingConstants.RIGHT);
        jLabel3.setText("Driver File:");
        jTextField1.setColumns(15);
        // Not editable: only the input chooser or the file constructor set its text.
        jTextField1.setEditable(false);
        jTextField1.setSelectionEnd(20);
        jTextField1.setText("[Input File]");
        jButton1.setActionCommand("ChooseIn");
        jButton1.setText("Choose");
        jButton1.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        jButton1_actionPerformed(e);
                    }
                });
        jButton2.setActionCommand("ChooseOut");
        jButton2.setText("Choose");
        jButton2.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        jButton2_actionPerformed(e);
                    }
                });
        jButton3.setEnabled(false);
        jButton3.setActionCommand("ChooseDriver");
        jButton3.setText("Other...");
        jButton3.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        jButton3_actionPerformed(e);
                    }
                });
        jButton4.setActionCommand("Start");
        jButton4.setText("Translate to MADS-");
        jButton4.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        jButton4_actionPerformed(e);
                    }
                });
        jMenu1.setMnemonic('T');
        jMenu1.setText("Translator");
        jMenuItem1.setMnemonic('X');
        jMenuItem1.setText("Exit");
        // Ctrl+Q exits through the same exit() as closing the window.
        jMenuItem1.setAccelerator(
                KeyStroke.getKeyStroke(KeyEvent.VK_Q,
                        ActionEvent.CTRL_MASK,
                        false));
        jMenuItem1.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        jMenuItem1_actionPerformed(e);
                    }
                });
        jMenuItem3.setMnemonic('I');
        jMenuItem3.setText("MADS schema (Input)");
        jMenuItem3.setAccelerator(
                KeyStroke.getKeyStroke(KeyEvent.VK_I,
                        ActionEvent.CTRL_MASK,
                        false));
        // The menu items reuse the button handlers, so menu shortcuts and buttons behave the same.
        jMenuItem3.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        jButton1_actionPerformed(e);
                    }
                });
        jMenuItem2.setMnemonic('O');
        jMenuItem2.setText("MADS- schema (Output)");
        jMenuItem2.setAccelerator(
                KeyStroke.getKeyStroke(KeyEvent.VK_O,
                        ActionEvent.CTRL_MASK,
                        false));
        jMenuItem2.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        jButton2_actionPerformed(e);
                    }
                });
        jMenuItem4.setMnemonic('D');
        jMenuItem4.setText("Driver File");
        jMenuItem4.setAccelerator(
                KeyStroke.getKeyStroke(KeyEvent.VK_D,
                        ActionEvent.CTRL_MASK,
                        false));
        jMenuItem4.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        jButton3_actionPerformed(e);
                    }
                });
        jMenuItem6.setMnemonic('T');
        jMenuItem6.setText("Start Translation");
        jMenuItem6.setAccelerator(
                KeyStroke.getKeyStroke(KeyEvent.VK_T,
                        ActionEvent.CTRL_MASK,
                        false));
        // Disabled together with jButton4 while a translation runs.
        jMenuItem6.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        jButton4_actionPerformed(e);
                    }
                });
        jMenu2.setHorizontalAlignment(SwingConstants.TRAILING);
        jMenu2.setMnemonic('H');
        jMenu2.setText("Help");
        jMenuItem5.setMnemonic('U');
        jMenuItem5.setText("Usage");
        // F1 without modifiers opens the usage help.
        jMenuItem5.setAccelerator(
                KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0, false));
        jMenuItem5.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        jMenuItem5_actionPerformed(e);
                    }
                });
        jMenuItem7.setMnemonic('A');
        jMenuItem7.setText("About");
        jMenuItem7.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        jMenuItem7_actionPerformed(e);
                    }
                });
        jMenu3.setText("About Rules");
        jMenuItem8.setText("MR01");
        jMenuItem8.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        jMenuItem8_actionPerformed(e);
                    }
                });
        jMenuItem9.setText("MR02");
        jMenuItem9.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        jMenuItem9_actionPerformed(e);
                    }
                });
        jMenuItem10.setText("G08");
        jMenuItem10.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        jMenuItem10_actionPerformed(e);
                    }
                });
        jPanel3.setBorder(border1);
        jPanel2.setBorder(border2);
        jPanel1.setLayout(borderLayout2);
        setup.setToolTipText("");
        setup.setMnemonic('P');
        setup.setText("Preferences");
        setup.setAccelerator(
                KeyStroke.getKeyStroke(KeyEvent.VK_P,
                        ActionEvent.CTRL_MASK,
                        false));
        setup.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        setup_actionPerformed(e);
                    }
                });
        // Log fills the center; input controls and the hidden jPanel3 sit above it.
        getContentPane().add(jScrollPane1, BorderLayout.CENTER);
        jScrollPane1.getViewport().add(jTextArea1, null);
        getContentPane().add(jPanel1, BorderLayout.NORTH);
        jPanel1.add(jPanel2, BorderLayout.NORTH);
        jPanel1.add(jPanel3, BorderLayout.CENTER);
        // Grid columns: labels on the right of column 0, stretching fields in column 1 (weight
        // 1.0), chooser buttons in column 2; rows 0 to 2 are input, output and driver.
        Insets insets1 = new Insets(5, 5, 5, 5);
        jPanel2.add(jLabel2,
                new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                        GridBagConstraints.EAST, GridBagConstraints.NONE, insets1, 0, 0));
        jPanel2.add(jLabel3,
                new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                        GridBagConstraints.EAST, GridBagConstraints.NONE, insets1, 0, 0));
        jPanel2.add(jLabel1,
                new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.EAST, GridBagConstraints.NONE, insets1, 0, 0));
        jPanel2.add(jTextField1,
                new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, insets1, 0, 0));
        jPanel2.add(jComboBox2,
                new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, insets1, 0, 0));
        jPanel2.add(jComboBox1,
                new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, insets1, 0, 0));
        jPanel2.add(jButton1,
                new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.NONE, insets1, 0, 0));
        jPanel2.add(jButton2,
                new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.NONE, insets1, 0, 0));
        jPanel2.add(jButton3,
                new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.NONE, insets1, 0, 0));
        // The start button sits alone in row 3 under the field column, with extra top inset.
        jPanel2.add(jButton4,
                new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
                        GridBagConstraints.SOUTH, GridBagConstraints.NONE, new Insets(10, 5, 5, 5), 0, 0));
        jMenuBar1.add(jMenu1);
        jMenuBar1.add(jMenu2);
        jMenu1.add(jMenuItem3);
        jMenu1.add(jMenuItem2);
        jMenu1.add(jMenuItem4);
        jMenu1.addSeparator();
        jMenu1.add(jMenuItem6);
        jMenu1.addSeparator();
        jMenu1.add(setup);
        jMenu1.addSeparator();
        jMenu1.add(jMenuItem1);
        jMenu2.add(jMenuItem5);
        jMenu2.add(jMenu3);
        jMenu2.add(jMenuItem7);
        jMenu3.add(jMenuItem8);
        jMenu3.add(jMenuItem9);
        jMenu3.add(jMenuItem10);
        // jPanel3 is laid out but starts hidden.
        jPanel3.setVisible(false);
    }
    // End of the interface.
    // ----------------------------------------------------------------------------------------------------------

    /**
     * This way, we can use the FileChooser:
     * it just returns the chosen file as a File object
     *
     * @param open      true if the dialog is an OPEN dialog, else it's a SAVE dialog
     * @param fileType  description of the FILTERED file types
     * @param exts      extension(s) of the FILTERED file types
     * @param curDir    directory set to current from where to open file
     * @return The selected file
     */
    private File chooseFile(boolean open, String[] fileType, String[] exts, File curDir) {
        // The chooser receives the open flag and extensions; one filter is added per extension
        // below.
        JFileChooser fc = new VisualFileChooser(open, exts);
        if (curDir != null) {
            fc.setCurrentDirectory(curDir);
        }
        // fileType and exts are parallel arrays: fileType[i] describes exts[i], so fileType needs
        // at least as many entries.
        for (int i = 0; i < exts.length; i++) {
            fc.addChoosableFileFilter(new VisualFileFilter(fileType[i], exts[i]));
        }
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // Only the given filters are offered; there is no "All files" choice.
        fc.setAcceptAllFileFilterUsed(false);
        fc.setMultiSelectionEnabled(false);
        int retVal;
        if (open) {
            retVal = fc.showOpenDialog(this);
        } else {
            retVal = fc.showSaveDialog(this);
        }
        if (retVal == JFileChooser.APPROVE_OPTION) {
            return fc.getSelectedFile();
        }
        // Null when the dialog is cancelled or closed; every caller ignores a null result.
        return null;
    }

    /**
     * This way, we can use the FileChooser:
     * it just returns the chosen file as a File object
     *
     * @param open      true if the dialog is an OPEN dialog, else it's a SAVE dialog
     * @param fileType  description of the FILTERED file types
     * @param exts      extension(s) of the FILTERED file types
     * @return the selected file
     */
    private File chooseFile(boolean open, String[] fileType, String[] exts) {
        return chooseFile(open, fileType, exts, null);
    }

    /**
     * Action performed when Input file is choosen (see interface)
     *
     * @param e ActionEvent
     */
    void jButton1_actionPerformed(ActionEvent e) {
        // path is null until a file is chosen, leaving the chooser in its default directory.
        File file = chooseFile(true, new String[]{"Mads files (*.xml)", "MurMur files (*.mur2)"}, new String[]{".xml", ".mur2"}, path);
        if (file != null) {
            inFile = file.toString();
            // A .mur2 archive is both input and output: the combo offers mur2Item (selected) and
            // the placeholder.
            if (inFile.endsWith(".mur2")) {
                jComboBox2.removeAllItems();
                jComboBox2.addItem(mur2Item);
                jComboBox2.addItem(otherItem2);
                jComboBox2.setSelectedItem(mur2Item);
                outFile = inFile;
            } else {
                jComboBox2.removeAllItems();
                // For an .xml input, e.g. "a/b.xml", the output defaults to "a/b.out.xml", and the
                // combo holds only that one entry.
                outFile = inFile.substring(0, inFile.length() - 4) + ".out.xml";
                jComboBox2.addItem(new String("Other: " + new File(outFile).getName()));
            }
            jTextField1.setText(new File(inFile).getName());
            // Remembered so the next chooser opens at the last chosen file.
            path = new File(file.getPath());
            if (wrapper != null) {
                wrapper.setTranslatedFile(new File(outFile));
            }
        }
    }

    /**
     * Action performed when Output File is choosen.
     *
     * @param e ActionEvent
     */
    void jButton2_actionPerformed(ActionEvent e) {
        // Save dialog limited to .xml, starting where the last file was chosen.
        File file = chooseFile(false, new String[]{"Mads- files (*.xml)"}, new String[]{".xml"}, path);
        if (file != null) {
            outFile = file.toString();
            // The previous selection is removed only after the new entry is added and selected, so
            // the combo keeps exactly one file entry.
            Object it = jComboBox2.getSelectedItem();
            String newIt = new String("Other: " + file.getName());
            jComboBox2.addItem(newIt);
            jComboBox2.setSelectedItem(newIt);
            jComboBox2.removeItem(it);
            path = new File(file.getPath());
            if (wrapper != null) {
                wrapper.setTranslatedFile(new File(outFile));
            }
        }
    }

    /**
     * Action performed when Driver file is choosen
     *
     * @param e ActionEvent
     */
    void jButton3_actionPerformed(ActionEvent e) {
        // Opens in driverPath, the "driver" directory at first.
        File file = chooseFile(true, new String[]{"Translator Driver files (*.xml)"}, new String[]{".xml"}, driverPath);
        if (file != null) {
            driverFile = file.toString();
            // The last driver entry is replaced rather than added, so it stays the only entry past
            // the built-in drivers.
            jComboBox1.removeItem(otherItem);
            otherItem = "Other: " + file.getName();
            jComboBox1.addItem(otherItem);
            jComboBox1.setSelectedItem(otherItem);
            driverPath = new File(file.getPath());
        }
    }

    /**
     * Updates the output file and the output button when the output combo box selection changes.
     *
     * @param ie ItemEvent
     */
    void comboOut(ItemEvent ie) {
        // E.g. after an .mur2 input the items are [mur2Item, otherItem2]; choosing an output file
        // turns them into [mur2Item, "Other: x.xml"]; reselecting mur2Item then puts otherItem2
        // back at index 1.
        if (mur2Item.equals(jComboBox2.getSelectedItem())) {
            jButton2.setEnabled(false);
            outFile = inFile;
            if (jComboBox2.getItemCount() > 1) {
                jComboBox2.removeItemAt(1);
                jComboBox2.addItem(otherItem2);
            }
            if (wrapper != null) {
                wrapper.setTranslatedFile(new File(outFile));
            }
        } else if (otherItem2.equals(jComboBox2.getSelectedItem())) {
            jButton2.setEnabled(true);
            outFile = null;
            if (wrapper != null) {
                wrapper.setTranslatedFile(new File(""));
            }
        } else {
            jButton2.setEnabled(true);
        }
    }

    /**
     * Final action performed when Start translate button is choosen.
     * The translation will take place only if all required informations are given
     *
     * @param e ActionEvent
     */
    void jButton4_actionPerformed(ActionEvent e) {
        // The log is cleared before the checks, so each start begins with an empty log.
        jTextArea1.setText("");

        // tests if everything's ok with the filenames
        if (inFile == null) {
            JOptionPane.showMessageDialog(this,
                    "No input file choosed !\nPlease choose an input file before attempting to translate it !", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        File inputFile = new File(inFile);
        if (!inputFile.exists()) {
            JOptionPane.showMessageDialog(this,
                    "File " + inFile + " doesn't exists. \n Choose another file", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        if (outFile == null) {
            JOptionPane.showMessageDialog(this,
                    "No output file choosed !\nPlease choose an output file as the translation target.", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // just to avoid a null pointer exception.
        driverName = "unknown.xml";
        int i = jComboBox1.getSelectedIndex();
        // tests if a driver is selected
        if (i < driverList.getLength()) {		// user has choosed a builtIn driver.
            // Built-in drivers are read as class resources, resolved relative to this class's
            // package unless the path starts with "/".
            driverStream = this.getClass().getResourceAsStream(driverList.getDriver(i));
            driverName = new File(driverList.getDriver(i)).getName();
        } else {							// user has choosed another driver file
            // The last entry stands for a file chosen through jButton3; it must have been chosen
            // and still exist.
            File drvFile = driverFile == null ? null : new File(driverFile);
            if (drvFile == null) {
                JOptionPane.showMessageDialog(this,
                        "No driver choosed !\nPlease choose a driver before attempting to translate.", "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }
            if (!drvFile.exists()) {
                JOptionPane.showMessageDialog(this,
                        "File " + driverFile + " doesn't exists. \n Choose another file", "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }
            driverName = drvFile.getName();
            try {
                // If the file cannot be opened, the trace goes to the log and no translation is
                // started.
                driverStream = new FileInputStream(drvFile);
            } catch (Exception exc) {
                exc.printStackTrace();
                return;
            }
        }

        // Disabled with the menu item and its shortcut until stop() runs at the end of the worker,
        // so only one translation runs at a time.
        jButton4.setEnabled(false);
        jMenuItem6.setEnabled(false);
        // ok we starts translation...
        thread = new Thread(this);
        thread.start();

    }

    // methods implemented for Runnable interface (to be able to run the translator by a thread).
    public void run() {
        // Only the thread stored in the field by jButton4_actionPerformed runs a translation; any
        // other caller just resets the controls.
        Thread thisThread = Thread.currentThread();
        if (thread != thisThread) {
            stop();
            return;
        }
        try {
            // An .mur2 output means the archive is updated in place, so the constructor without an
            // output path is used.
            if (outFile.endsWith(".mur2")) {
                new MadsTranslator(inFile, driverStream, driverName, config.isOnline());
            } else {
                new MadsTranslator(inFile, outFile, driverStream, driverName, config.isOnline());
            }
            JOptionPane.showMessageDialog(this, "Translation successfull !", "Info", JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
            // printStackTrace writes to System.err, which the constructor redirected to the red
            // style of the log pane.
            e.printStackTrace();
            JOptionPane.showMessageDialog(this,
                    "Translation unsuccessfull !\nConsult the result log to see where's the problem.", "ERROR !", JOptionPane.ERROR_MESSAGE);
        }
        // Runs after both success and failure, re-enabling the start controls.
        stop();
    }

    /**
     * Clearing thread lets the next start create a fresh worker.
     */
    private synchronized void stop() {
        jButton4.setEnabled(true);
        jMenuItem6.setEnabled(true);
        thread = null;
    }

    // methods implemented for StatusReport interface.
    public synchronized void statusReport(String s, Style style) {
        // Called from any thread; the text update is queued with invokeLater so the document is
        // changed on the event dispatch thread.
        updateStatus = new StatusUpdate(s, style, jTextArea1, doc);
        SwingUtilities.invokeLater(updateStatus);
    }

    // handlers for menus
    void jMenuItem1_actionPerformed(ActionEvent e) {
        exit();
    }

    void jMenuItem5_actionPerformed(ActionEvent e) {
        // Each help topic is shown through the same non-modal scroll dialog.
        showHelpMessage(new HowToUse());
    }

    /**
     * Creates an info dialog of size 600x300 with given help inside (show a Help box)
     *
     * @param help Help to display
     */
    void showHelpMessage(HelpMessage help) {
        JScrollPane sp = new JScrollPane(help);
        sp.setVerticalScrollBarPolicy(22);
        sp.setHorizontalScrollBarPolicy(31);
        // Fixed 600x300 view; longer help text scrolls.
        sp.setPreferredSize(new Dimension(600, 300));
        JOptionPane pane = new JOptionPane(sp, JOptionPane.INFORMATION_MESSAGE);
        JDialog dial = pane.createDialog(this, "Help");
        // Non-modal, so the help stays open while the main window is used.
        dial.setModal(false);
        // Set after the dialog is created so the text starts at the top.
        sp.getVerticalScrollBar().setValue(0);		// displays top of the text.
        dial.show();
    }

    /**
     * Shows About information
     *
     * @param e ActionEvent
     */
    void jMenuItem7_actionPerformed(ActionEvent e) {
        // Modal information dialog with the version number and contact details.
        JOptionPane.showMessageDialog(this,
                "About MadsTranslator\n\n" +
                        "Version " + version + "\n" +
                        "\n" +
                        "Developped by Sample Lab." + "\n" +
                        "Comments and bugs report can be sent to:\n" +
                        "Pat Sample: pat.sample@mail.example\n" +
                        "\n",
                "About", JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Shows help about MadsRule01
     *
     * @param e ActionEvent
     */
    void jMenuItem8_actionPerformed(ActionEvent e) {
        showHelpMessage(new AboutMR01());
    }

    /**
     * Show help about MadsRule02
     *
     * @param e ActionEvent
     */
    void jMenuItem9_actionPerformed(ActionEvent e) {
        showHelpMessage(new AboutMR02());
    }

    /**
     * Show help about MADSG08
     *
     * @param e ActionEvent
     */
    void jMenuItem10_actionPerformed(ActionEvent e) {
        showHelpMessage(new AboutG08());
    }

    /**
     * Show the configure dialog
     *
     * @param e ActionEvent
     */
    void setup_actionPerformed(ActionEvent e) {
        // The true flag makes the dialog modal, which is why the code after show() only runs once
        // it is closed.
        Configure cfg = new Configure(this, true, config);
        cfg.show();			// stops the execution ici, en attendant la destruction de la fenetre.
        // Cancelling leaves the current configuration untouched.
        if (cfg.isOKClosed()) {
            config = cfg.getConfig();
            // A failed save only shows an error; the new settings are still applied for this
            // session.
            if (!config.save()) {
                JOptionPane.showMessageDialog(this, "Error during config file saving !", "Error", JOptionPane.ERROR_MESSAGE);
            }
            // New settings take effect at once: dll gets the processing mode and the resolver the
            // online flag.
            dll.setFullProcessingMode(config.isFullProcessingMode());	// forcing dll to get the new setting => fill the second combo.
            dtdResolver.setOnline(config.isOnline());
        }
    }

    // Returns the configured jar path as a URL string.
    public String getJarPath() {
        // Paths that are already http: or file: URLs are returned as they are; others are turned
        // into file URLs, e.g. "/opt/lib.jar" gives "file:/opt/lib.jar".
        String tmp = config.getJarPath();
        if (!tmp.startsWith("http:") && !tmp.startsWith("file:")) {
            try {
                return new File(tmp).toURL().toString();
            } catch (Exception exc) {
                // If the conversion throws, "file:/" is simply put in front of the raw path.
                return "file:/" + tmp;
            }
        }
        return (tmp);
    }

    public void exit() {
        // Streams are restored first, so nothing written later goes to the pane of a closed
        // window.
        System.setOut(defaultOut);
        System.setErr(defaultErr);
        // When built with a file (noExit), the frame is only disposed instead of ending the JVM.
        if (!noExit) {
            System.exit(0);
        } else {
            dispose();
        }
    }
}
