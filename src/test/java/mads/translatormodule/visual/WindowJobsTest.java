/*
 * Drives the translator's main window end to end, using the base class's helpers to queue clicks
 * on the event thread, answer file choosers and message boxes, and read private fields by
 * reflection. Small helpers build on one another: startWithInput opens a window and picks the
 * input through Choose, translate runs a translation and waits for its closing box and worker, and
 * refused expects the error box. Each test gets a fresh user.home, so files written there, the
 * preferences file included, reach only windows started within that same test. A click that opens
 * a modal dialog is always queued before the test waits for that dialog.
 */
package mads.translatormodule.visual;

import static mads.translatormodule.translator.Translation.archive;
import static mads.translatormodule.translator.Translation.count;
import static mads.translatormodule.translator.Translation.driver;
import static mads.translatormodule.translator.Translation.parse;
import static mads.translatormodule.translator.Translation.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;

import org.junit.Test;

/** The window: choosing the files and the driver, translating, preferences. */
public class WindowJobsTest extends WindowTestSupport {

    /**
     * Copies the example schema into the temporary home so that a proposed output such as
     * cadastre.out.xml is written next to it there. Files.copy throws if the target already
     * exists, so each test calls this at most once.
     */
    File example() throws Exception {
        File f = new File(home, "cadastre.xml");
        Files.copy(new File("examples/cadastre.xml").toPath(), f.toPath());
        return f;
    }

    /**
     * Builds a driver text holding the single rule name G19 and swaps its quoted "driver.dtd"
     * reference for the given name or URI, so a test can point the driver at a local DTD or at an
     * online one.
     */
    File ownDriver(String dtd) throws Exception {
        return write(new File(home, "own.xml"), driver(new String[] {"G19"}).replace("\"driver.dtd\"", "\"" + dtd + "\""));
    }

    /**
     * The expected accelerator for Ctrl plus the given key, compared with equals against what each
     * menu item holds.
     */
    static KeyStroke ctrl(int key) {
        return KeyStroke.getKeyStroke(key, ActionEvent.CTRL_MASK);
    }

    /** A window whose input was chosen with Choose, as a user picks it. */
    VisualTranslator startWithInput(File in) throws Exception {
        // Starting with no arguments leaves the input empty, so the Choose button is the only way
        // an input gets set here.
        VisualTranslator vt = start(new String[0]);
        clickLater((JButton) field(vt, "jButton1"));
        choose(in);
        return vt;
    }

    /**
     * The combo box that lists the proposed outputs for the chosen input.
     */
    static JComboBox output(VisualTranslator vt) throws Exception {
        return (JComboBox) field(vt, "jComboBox2");
    }

    /**
     * Runs through invokeAndWait, so the combo's listeners have already reacted when this returns.
     */
    static void select(final JComboBox combo, final Object item) throws Exception {
        onEventThread(new Runnable() {
            public void run() {
                combo.setSelectedItem(item);
            }
        });
    }

    /**
     * Flushes first, so log lines that the window queued on the event thread are already in the
     * pane when it is read.
     */
    static String log(VisualTranslator vt) throws Exception {
        flush();
        return ((JTextPane) field(vt, "jTextArea1")).getText();
    }

    /** Translate, then the message box that ends it; returns its message once it is answered. */
    static String translate(VisualTranslator vt, String title) throws Exception {
        // The click is queued because the run ends in a modal box; pane then waits up to thirty
        // seconds for a box with that title.
        JButton translate = (JButton) field(vt, "jButton4");
        clickLater(translate);
        // These checks run while the closing box is still open, so the run still counts as active.
        JOptionPane end = pane(title);
        // while it runs, neither the button nor the menu item (Ctrl+T) starts another one
        assertFalse(translate.isEnabled());
        assertFalse(menuItem(vt, "Start Translation").isEnabled());
        answer(end, Integer.valueOf(0));
        // the worker clears its thread last, once both are enabled again; the window is disposed only then
        for (int n = 0; n < 100 && field(vt, "thread") != null; n++)
            Thread.sleep(100);
        assertTrue(translate.isEnabled());
        assertTrue(menuItem(vt, "Start Translation").isEnabled());
        return (String) end.getMessage();
    }

    /** Translate with something missing: the error box shows and nothing starts. */
    static String refused(VisualTranslator vt) throws Exception {
        // Only the error box is awaited; the enabled button afterwards shows that no run began.
        clickLater((JButton) field(vt, "jButton4"));
        JOptionPane error = pane("Error");
        answer(error, Integer.valueOf(0));
        assertTrue(((JButton) field(vt, "jButton4")).isEnabled());
        return (String) error.getMessage();
    }

    @Test
    public void chooseInputOffersSchemasAndProposesTheOutput() throws Exception {
        // A plain XML input gets one output proposal, its name with .out before .xml, for example
        // cadastre.xml giving cadastre.out.xml. A .mur2 archive gets two entries: Archive
        // Handling, selected by default, and the Other: ... placeholder.
        VisualTranslator vt = start(new String[0]);
        assertEquals(ctrl(KeyEvent.VK_I), menuItem(vt, "MADS schema (Input)").getAccelerator());
        clickLater((JButton) field(vt, "jButton1"));
        JFileChooser chooser = choose(example());
        flush();
        assertFalse(chooser.isAcceptAllFileFilterUsed());
        assertEquals("Mads files (*.xml)", chooser.getChoosableFileFilters()[0].getDescription());
        assertEquals("MurMur files (*.mur2)", chooser.getChoosableFileFilters()[1].getDescription());
        assertEquals("cadastre.xml", ((JTextField) field(vt, "jTextField1")).getText());
        assertEquals(1, output(vt).getItemCount());
        assertEquals("Other: cadastre.out.xml", output(vt).getSelectedItem());

        clickLater((JButton) field(vt, "jButton1"));
        choose(archive(new File(home, "model.mur2")));
        flush();
        assertEquals(2, output(vt).getItemCount());
        assertEquals("Archive Handling", output(vt).getSelectedItem());
        assertEquals("Other: ...", output(vt).getItemAt(1));
    }

    @Test
    public void chooseOutputAsksBeforeOverwriting() throws Exception {
        // Answering No leaves the save chooser open, so the same file is chosen again; only after
        // Yes does the output become old.xml.
        VisualTranslator vt = start(new String[0]);
        assertEquals(ctrl(KeyEvent.VK_O), menuItem(vt, "MADS- schema (Output)").getAccelerator());
        File out = write(new File(home, "old.xml"), "old");
        clickLater((JButton) field(vt, "jButton2"));
        JFileChooser chooser = choose(out);
        assertEquals(JFileChooser.SAVE_DIALOG, chooser.getDialogType());
        assertEquals(1, chooser.getChoosableFileFilters().length);
        assertEquals("Mads- files (*.xml)", chooser.getChoosableFileFilters()[0].getDescription());
        answer(pane("Question"), Integer.valueOf(JOptionPane.NO_OPTION));
        choose(out);
        answer(pane("Question"), Integer.valueOf(JOptionPane.YES_OPTION));
        flush();
        assertEquals("Other: old.xml", output(vt).getSelectedItem());
        assertEquals(out.getPath(), vt.outFile);
    }

    @Test
    public void chooseDriverFromTheListOrAFile() throws Exception {
        // The driver file button is enabled only while Other... is selected; picking the listed
        // driver at index 1 disables it again.
        VisualTranslator vt = start(new String[0]);
        assertEquals(ctrl(KeyEvent.VK_D), menuItem(vt, "Driver File").getAccelerator());
        assertFalse(vt.jButton3.isEnabled());
        select(vt.jComboBox1, "Other...");
        assertTrue(vt.jButton3.isEnabled());
        clickLater(vt.jButton3);
        choose(ownDriver("driver.dtd"));
        flush();
        assertEquals("Other: own.xml", vt.jComboBox1.getSelectedItem());
        select(vt.jComboBox1, vt.jComboBox1.getItemAt(1));
        assertFalse(vt.jButton3.isEnabled());
    }

    @Test
    public void translateASchemaIntoAnXmlFile() throws Exception {
        // A path given as the first argument becomes the input, and the output defaults to
        // cadastre.out.xml in the same folder, which must hold exactly one correspondancetable
        // element.
        VisualTranslator vt = start(new String[] {example().getPath()});
        assertEquals("Translation successfull !", translate(vt, "Info"));
        assertTrue(log(vt).contains("Translation done") && log(vt).contains("File saved"));
        assertEquals(1, count(parse(new File(home, "cadastre.out.xml")), "/schema/correspondancetable"));
    }

    @Test
    public void translateRefusesWhatItCannotTranslate() throws Exception {
        // Each refusal is checked in its own window: no input, an input path that does not exist,
        // an archive whose output is left at the placeholder, and Other... with no driver file.
        assertTrue(refused(start(new String[0])).startsWith("No input file choosed !"));
        assertTrue(refused(start(new String[] {new File(home, "gone.xml").getPath()})).endsWith("doesn't exists. \n Choose another file"));

        VisualTranslator vt = startWithInput(archive(new File(home, "model.mur2")));
        select(output(vt), "Other: ...");
        assertTrue(refused(vt).startsWith("No output file choosed !"));

        vt = start(new String[] {example().getPath()});
        select(vt.jComboBox1, "Other...");
        assertTrue(refused(vt).startsWith("No driver choosed !"));

        // A schema element without a name attribute gets past every refusal check but fails
        // validation, so the run ends in the ERROR ! box and the parser's message reaches the log;
        // the log text is also the assertion's failure message.
        File invalid = write(new File(home, "invalid.xml"), mads.translatormodule.translator.Translation.HEAD + "<schema/>");
        vt = start(new String[] {invalid.getPath()});
        assertTrue(translate(vt, "ERROR !").startsWith("Translation unsuccessfull !"));
        assertTrue(log(vt), log(vt).contains("Error: URI=null Line=3: Attribute \"name\" is required"));
    }

    @Test
    public void translateAnArchiveInPlace() throws Exception {
        // Translating in place leaves four entries in the archive: the layout and structure
        // entries checked unchanged, the schema DTD, and the translated file, which is read as
        // ISO-8859-1 and written out so it can be parsed.
        File mur2 = archive(new File(home, "model.mur2"));
        VisualTranslator vt = startWithInput(mur2);
        assertEquals("Translation successfull !", translate(vt, "Info"));
        ZipFile zip = new ZipFile(mur2);
        assertEquals(4, zip.size());
        assertNotNull(zip.getEntry("dtd/mads0.dtd"));
        assertEquals("view", new String(zip.getInputStream(zip.getEntry("layout/view.txt")).readAllBytes()));
        assertEquals(new String(Files.readAllBytes(new File("examples/cadastre.xml").toPath())),
                new String(zip.getInputStream(zip.getEntry("structure.xml")).readAllBytes()));
        File out = write(new File(home, "translated.xml"), new String(zip.getInputStream(zip.getEntry("translated/madsca.xml")).readAllBytes(), "ISO-8859-1"));
        zip.close();
        assertEquals(0, count(parse(out), "//relationshiptype"));
    }

    @Test
    public void translateAnArchiveIntoAnXmlFile() throws Exception {
        // With an XML file chosen as output, the result goes to out.xml and the archive keeps its
        // two entries.
        File mur2 = archive(new File(home, "model.mur2"));
        VisualTranslator vt = startWithInput(mur2);
        select(output(vt), "Other: ...");
        clickLater((JButton) field(vt, "jButton2"));
        choose(new File(home, "out.xml"));
        flush();
        assertEquals("Other: out.xml", output(vt).getSelectedItem());
        assertEquals("Translation successfull !", translate(vt, "Info"));
        assertEquals(0, count(parse(new File(home, "out.xml")), "//relationshiptype"));
        assertEquals(2, new ZipFile(mur2).size());
    }

    @Test
    public void translateWithADriverOfOnesOwn() throws Exception {
        // The driver with its single rule logs Adding Rule once; split leaves one more piece than
        // there are matches, so "a Adding Rule b" gives 2 pieces, hence 1. The result then holds
        // no osupertypes element and 11 relationship types whose name does not start with TR_.
        VisualTranslator vt = start(new String[] {example().getPath()});
        select(vt.jComboBox1, "Other...");
        clickLater(vt.jButton3);
        choose(ownDriver("driver.dtd"));
        assertEquals("Translation successfull !", translate(vt, "Info"));
        assertEquals(1, log(vt).split("Adding Rule").length - 1);
        File out = new File(home, "cadastre.out.xml");
        assertEquals(0, count(parse(out), "//osupertypes"));
        assertEquals(11, count(parse(out), "//relationshiptype[not(starts-with(@name,'TR_'))]"));
    }

    @Test
    public void preferencesAreSavedAppliedAndReadAtTheNextStart() throws Exception {
        // Makes three passes over the preferences dialog with both boxes ticked: pass 0 presses
        // Cancel, pass 1 closes the window, and pass 2 browses to home and presses OK. Only pass 2
        // must write the file and pass the online and full processing flags to the configuration,
        // the DTD resolver and the dll.
        VisualTranslator vt = start(new String[0]);
        assertEquals(ctrl(KeyEvent.VK_P), vt.setup.getAccelerator());
        File cfg = new File(home, "MadsTranslator.cfg");
        for (int way = 0; way < 3; way++) {
            clickLater(vt.setup);
            final Configure dialog = (Configure) dialog(Configure.class.getName());
            final JCheckBox online = (JCheckBox) find(dialog, JCheckBox.class, "Use online DTD");
            final JCheckBox wrapper = (JCheckBox) find(dialog, JCheckBox.class, "View wrapper window (if available)");
            // The boxes are ticked on the event thread and waited for, so every pass starts from
            // the same ticked state.
            onEventThread(new Runnable() {
                public void run() {
                    online.setSelected(true);
                    wrapper.setSelected(true);
                }
            });
            if (way == 0)
                clickLater((JButton) find(dialog, JButton.class, "Cancel"));
            else if (way == 1)
                dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
            else {
                clickLater((JButton) find(dialog, JButton.class, "Browse..."));
                choose(home);
                clickLater((JButton) find(dialog, JButton.class, "OK"));
            }
            // Waits up to ten seconds for the dialog to close before the effects are checked.
            for (int n = 0; n < 100 && dialog.isVisible(); n++)
                Thread.sleep(100);
            flush();
            assertEquals(way == 2, cfg.exists());
            assertEquals(way == 2, ((Configuration) field(vt, "config")).isOnline());
            assertEquals(way == 2, field(field(vt, "dtdResolver"), "isOnLine"));
            assertEquals(way == 2, field(field(vt, "dll"), "fullProcessMode"));
        }
        // A second window reads the file saved on pass 2, with both flags set and the jar path at
        // the folder chosen through Browse.
        Configuration read = (Configuration) field(start(new String[0]), "config");
        assertTrue(read.isOnline() && read.isFullProcessingMode());
        assertEquals(home.getPath(), read.getJarPath());
    }

    @Test
    public void wrapperPanelFollowsTheDriverAndThePreference() throws Exception {
        // The preferences point the jar path at target/wrapper with full processing on. Selecting
        // the listed driver at index 1 then shows the wrapper panel, and the wrapper is loaded
        // through a URLClassLoader.
        write(new File(home, "MadsTranslator.cfg"), "<configuration><online value=\"false\"/><fullProcessingMode value=\"true\"/>"
                + "<jarpath>" + new File("target/wrapper").getAbsolutePath() + "</jarpath></configuration>");
        VisualTranslator vt = start(new String[0]);
        assertFalse(vt.jPanel3.isVisible());
        select(vt.jComboBox1, vt.jComboBox1.getItemAt(1));
        assertTrue(vt.jPanel3.isVisible());
        assertTrue(vt.wrapper.getClass().getClassLoader() instanceof java.net.URLClassLoader);
        JLabel shown = (JLabel) find(vt.wrapperPanel, JLabel.class, null);
        assertEquals("No translated file set yet", shown.getText());
        clickLater((JButton) field(vt, "jButton1"));
        choose(example());
        // choose flushes before returning, so the label has already been updated from the proposed
        // output.
        assertEquals("Translated file: " + new File(home, "cadastre.out.xml"), shown.getText());
        clickLater((JButton) field(vt, "jButton2"));
        choose(new File(home, "out.xml"));
        assertEquals("Translated file: " + new File(home, "out.xml"), shown.getText());

        // Switching to driver 0 hides the panel and drops the wrapper panel; switching back builds
        // a new one that still shows out.xml, since the window keeps the output path.
        select(vt.jComboBox1, vt.jComboBox1.getItemAt(0));
        assertFalse(vt.jPanel3.isVisible());
        assertEquals(null, vt.wrapperPanel);
        select(vt.jComboBox1, vt.jComboBox1.getItemAt(1));
        assertEquals("Translated file: " + new File(home, "out.xml"), ((JLabel) find(vt.wrapperPanel, JLabel.class, null)).getText());
        clickLater(vt.setup);
        final JDialog dialog = dialog(Configure.class.getName());
        ((JCheckBox) find(dialog, JCheckBox.class, "View wrapper window (if available)")).setSelected(false);
        clickLater((JButton) find(dialog, JButton.class, "OK"));
        flush();
        assertFalse(vt.jPanel3.isVisible());
        assertEquals(null, vt.wrapperPanel);
    }

    @Test
    public void onlineDtdsAreReadFromTheirUrls() throws Exception {
        // With online DTDs on, both DTDs are copied into home and referenced by file URIs, one in
        // the input schema and one in the driver. The run succeeds only if they are read from
        // those URLs.
        write(new File(home, "MadsTranslator.cfg"), "<configuration><online value=\"true\"/><fullProcessingMode value=\"false\"/>"
                + "<jarpath/></configuration>");
        File schemaDtd = new File(home, "online-mads.dtd");
        File driverDtd = new File(home, "online-driver.dtd");
        Files.copy(new File("src/main/resources/dtd/mads0.dtd").toPath(), schemaDtd.toPath());
        Files.copy(new File("src/main/resources/dtd/driver.dtd").toPath(), driverDtd.toPath());
        File in = example();
        // The schema is read and written back as ISO-8859-1, so characters outside ASCII keep
        // their bytes through the replace.
        write(in, new String(Files.readAllBytes(in.toPath()), "ISO-8859-1")
                .replace("\"mads0.dtd\"", "\"" + schemaDtd.toURI() + "\""));
        VisualTranslator vt = start(new String[] {in.getPath()});
        select(vt.jComboBox1, "Other...");
        clickLater(vt.jButton3);
        choose(ownDriver(driverDtd.toURI().toString()));
        assertEquals("Translation successfull !", translate(vt, "Info"));
    }
}
