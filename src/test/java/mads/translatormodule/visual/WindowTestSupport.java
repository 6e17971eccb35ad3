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
import javax.swing.JMenuItem;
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

    /** Waits up to ten seconds for a visible dialog with that title. */
    protected static JDialog dialog(String title) throws Exception {
        for (int n = 0; n < 100; n++) {
            Window[] windows = Window.getWindows();
            for (int i = 0; i < windows.length; i++)
                if (windows[i] instanceof JDialog && windows[i].isVisible() && title.equals(((JDialog) windows[i]).getTitle()))
                    return (JDialog) windows[i];
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog " + title);
    }

    /** Lets the event thread run what was queued so far. */
    protected static void flush() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
    }
}
