package mads.translatormodule.visual;

import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.io.PrintStream;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * Run in its own JVM by VisualTranslatorTest: starts main, then leaves through Translator > Exit
 * ("menu") or by closing the window ("close"), and reports at shutdown whether the streams were
 * given back.
 */
public class ExitProbe {
    public static void main(final String[] args) throws Exception {
        final PrintStream console = System.out;
        VisualTranslator.main(new String[0]);
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                console.println(System.out == console ? "streams restored" : "streams kept");
            }
        });
        final VisualTranslator vt = (VisualTranslator) Frame.getFrames()[0];
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (args[0].equals("menu"))
                    ((JMenuItem) WindowTestSupport.find(vt.getJMenuBar(), JMenuItem.class, "Exit")).doClick();
                else
                    vt.dispatchEvent(new WindowEvent(vt, WindowEvent.WINDOW_CLOSING));
            }
        });
        Thread.sleep(20000);
        console.println("still running");
    }
}
