/*
 * Callback that receives a text fragment and the Swing Style to display it with.
 */
package mads.translatormodule.visual;

import javax.swing.text.Style;

public interface StatusReport {

    public void statusReport(String s, Style style);
}
