/*
 * Checks the translator window through helpers of WindowTestSupport such as start, field,
 * menuItem, dialog and find. It tests the title, the driver list, and the colouring of stdout and
 * stderr text in the log pane. It also tests the fields prefilled from a schema argument, the Help
 * and About dialogs, and that closing the window only disposes it. Leaving through the Exit menu
 * or the close box is tested in a separate JVM running ExitProbe, because there it must end the
 * program.
 */
package mads.translatormodule.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.PrintStream;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.Test;

/** Starting, helping and leaving the window. */
public class VisualTranslatorTest extends WindowTestSupport {

    @Test
    public void startListsTheBuiltInDriversAndColoursTheLog() throws Exception {
        // Kept so the test can tell that start replaced System.out.
        PrintStream console = System.out;
        VisualTranslator vt = start(new String[0]);
        assertEquals("Murmur Translator 1.9", vt.getTitle());
        DriverList drivers = new DriverList();
        // There must be more than one built-in driver.
        assertTrue(drivers.getLength() > 1);
        // The combo holds every built-in driver in order, with "Other..." as the extra last item.
        assertEquals(drivers.getLength() + 1, vt.jComboBox1.getItemCount());
        for (int i = 0; i < drivers.getLength(); i++)
            assertEquals(drivers.getDriverNames()[i], vt.jComboBox1.getItemAt(i));
        assertEquals("Other...", vt.jComboBox1.getItemAt(drivers.getLength()));

        // After start, System.out no longer points at the console.
        assertTrue(System.out != console);
        System.out.print("plain");
        System.err.print("wrong");
        flush();
        StyledDocument doc = ((JTextPane) field(vt, "jTextArea1")).getStyledDocument();
        String text = doc.getText(0, doc.getLength());
        // Text written to System.out must not be red.
        assertFalse(Color.red.equals(StyleConstants.getForeground(doc.getCharacterElement(text.indexOf("plain")).getAttributes())));
        // Text written to System.err must be red.
        assertEquals(Color.red, StyleConstants.getForeground(doc.getCharacterElement(text.indexOf("wrong")).getAttributes()));
    }

    @Test
    public void startWithASchemaPrefillsTheFieldsAndClosingOnlyDisposes() throws Exception {
        PrintStream console = System.out;
        VisualTranslator vt = start(new String[] {new File(home, "model.xml").getPath()});
        assertEquals("model.xml", ((JTextField) field(vt, "jTextField1")).getText());
        JComboBox out = (JComboBox) field(vt, "jComboBox2");
        // The output name is derived from the input, so model.xml gives model.out.xml, and it is
        // the only choice.
        assertEquals("Other: model.out.xml", out.getSelectedItem());
        assertEquals(1, out.getItemCount());

        // Closing from the test must dispose the window and restore System.out without ending this
        // JVM.
        vt.dispatchEvent(new WindowEvent(vt, WindowEvent.WINDOW_CLOSING));
        flush();
        assertFalse(vt.isDisplayable());
        assertTrue(System.out == console);
    }

    @Test
    public void helpMenuShowsUsageRulesAndAbout() throws Exception {
        VisualTranslator vt = start(new String[0]);
        // F1 with no modifier opens Usage.
        assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), menuItem(vt, "Usage").getAccelerator());
        String[] items = {"Usage", "MR01", "MR02", "G08"};
        // Parallel arrays: each menu item must open a Help dialog containing its page class.
        Class[] pages = {HowToUse.class, AboutMR01.class, AboutMR02.class, AboutG08.class};
        for (int i = 0; i < items.length; i++) {
            // Clicked later, so the test thread is free to look for the dialog the click opens.
            clickLater(menuItem(vt, items[i]));
            JDialog help = dialog("Help");
            assertNotNull(items[i], find(help.getContentPane(), pages[i], null));
            help.dispose();
        }
        clickLater(menuItem(vt, "About"));
        JDialog about = dialog("About");
        String message = (String) ((JOptionPane) find(about.getContentPane(), JOptionPane.class, null)).getMessage();
        assertTrue(message, message.contains("Version 1.9"));
        about.dispose();
    }

    @Test
    public void exitRestoresTheStreamsAndEndsTheProgram() throws Exception {
        String[] ways = {"menu", "close"};
        for (int i = 0; i < ways.length; i++) {
            // The child JVM uses the same java and classpath, with user.home set to the test's
            // home directory.
            ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                    "-Duser.home=" + home, "-cp", System.getProperty("java.class.path"), ExitProbe.class.getName(), ways[i]);
            // stderr is merged into stdout, so its text also shows in the assertion message.
            pb.redirectErrorStream(true);
            Process p = pb.start();
            // readAllBytes returns only when the child closes its output, that is, when it ends.
            String output = new String(p.getInputStream().readAllBytes());
            // Exit code 0 plus "streams restored" from ExitProbe's shutdown hook; a program left
            // running would print "still running" after 20 seconds instead.
            assertEquals(output, 0, p.waitFor());
            assertTrue(output, output.contains("streams restored"));
        }
    }
}
