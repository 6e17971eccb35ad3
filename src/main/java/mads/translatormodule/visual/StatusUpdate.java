/*
 * Appends a string in a given style to the end of a text pane's document and repaints the pane; as
 * a Runnable it can be queued on the Swing event thread.
 */
package mads.translatormodule.visual;

import javax.swing.JTextPane;
import javax.swing.text.Document;
import javax.swing.text.Style;

public class StatusUpdate implements Runnable {

    private String str;
    private Style style;
    private Document doc;
    private JTextPane tp;

    public StatusUpdate(String s, Style style, JTextPane tp, Document doc) {
	this.str = s;
	this.style = style;
	this.doc = doc;
	this.tp = tp;
    }

    public void run() {
	try {
	    this.doc.insertString(this.doc.getLength(), 
				  this.str, 
				  this.style);
	    this.tp.repaint();
	} catch(Exception e) {

	}
    }
}
