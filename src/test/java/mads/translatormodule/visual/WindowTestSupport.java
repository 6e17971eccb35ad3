package mads.translatormodule.visual;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;

/**
 * Starts the window the way main does, under the display of the test run (Xvfb in .ci/run), with
 * user.home pointed at a fresh folder, and closes every window afterwards.
 */
public abstract class WindowTestSupport {

    protected File home;
    private PrintStream out;
    private PrintStream err;
    private String userHome;

    @Before
    public void setUpWindow() throws Exception {
        out = System.out;
        err = System.err;
        userHome = System.getProperty("user.home");
        home = Files.createTempDirectory("home").toFile();
        System.setProperty("user.home", home.getPath());
    }

    @After
    public void tearDownWindow() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                Window[] windows = Window.getWindows();
                for (int i = 0; i < windows.length; i++)
                    windows[i].dispose();
            }
        });
        System.setOut(out);
        System.setErr(err);
        System.setProperty("user.home", userHome);
    }

    /** Runs main with the given arguments and returns the window it opened. */
    protected VisualTranslator start(String[] args) throws Exception {
        VisualTranslator.main(args);
        Frame[] frames = Frame.getFrames();
        for (int i = frames.length - 1; i >= 0; i--)
            if (frames[i] instanceof VisualTranslator && frames[i].isVisible())
                return (VisualTranslator) frames[i];
        throw new AssertionError("no window");
    }

    /** A private field of the window, read as the window holds it. */
    protected static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Clicks later on the event thread, so a modal dialog does not block the test. */
    protected static void clickLater(final AbstractButton b) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                b.doClick();
            }
        });
    }

    protected static JMenuItem menuItem(VisualTranslator vt, String text) {
        return (JMenuItem) find(vt.getJMenuBar(), AbstractButton.class, text);
    }

    /** The first component of the type below c, whose text is text when text is not null. */
    protected static Component find(Container c, Class type, String text) {
        Component[] children = c instanceof javax.swing.JMenu ? ((javax.swing.JMenu) c).getMenuComponents() : c.getComponents();
        for (int i = 0; i < children.length; i++) {
            Component child = children[i];
            if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText())))
                return child;
            if (child instanceof Container) {
                Component found = find((Container) child, type, text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /**
     * Waits up to thirty seconds for a visible dialog with that title, of that class, or holding a
     * file chooser when title is JFileChooser's class name.
     */
    protected static JDialog dialog(String title) throws Exception {
        for (int n = 0; n < 300; n++) {
            Window[] windows = Window.getWindows();
            for (int i = 0; i < windows.length; i++)
                if (windows[i] instanceof JDialog && windows[i].isVisible() && (title.equals(((JDialog) windows[i]).getTitle())
                        || title.equals(windows[i].getClass().getName())
                        || title.equals(JFileChooser.class.getName()) && find((JDialog) windows[i], JFileChooser.class, null) != null))
                    return (JDialog) windows[i];
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog " + title);
    }

    /** The message box with that title. */
    protected static JOptionPane pane(String title) throws Exception {
        return (JOptionPane) find(dialog(title), JOptionPane.class, null);
    }

    /** Answers a message box as its button would. */
    protected static void answer(final JOptionPane pane, final Object value) throws Exception {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                pane.setValue(value);
            }
        });
        flush();
    }

    /** Waits for the file chooser, selects f and approves it, as a double click on f would. */
    protected static JFileChooser choose(final File f) throws Exception {
        final JFileChooser chooser = (JFileChooser) find(dialog(JFileChooser.class.getName()), JFileChooser.class, null);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                chooser.setSelectedFile(f);
                chooser.approveSelection();
            }
        });
        flush();
        return chooser;
    }

    /** Runs r on the event thread and waits for it. */
    protected static void onEventThread(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /** Lets the event thread run what was queued so far. */
    protected static void flush() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
    }
}
