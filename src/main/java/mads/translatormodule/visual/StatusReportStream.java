/*
 * Adapts an OutputStream to a StatusReport: every write is converted to a String with the platform
 * default charset and passed on at once, with the style fixed at construction.
 */
package mads.translatormodule.visual;

import java.io.OutputStream;

import javax.swing.text.Style;

public class StatusReportStream extends OutputStream {

    private StatusReport status;
    private Style style;

    /**
     * One-byte buffer reused by write(int); the synchronized methods keep concurrent writes from
     * sharing it.
     */
    private byte[] character;
   
    public StatusReportStream(StatusReport status, Style style) {
	this.status = status;
	this.style = style;
	this.character = new byte[1];
    }

    public synchronized void write(int b) {
	this.character[0] = (byte)b;
	this.status.statusReport(new String(this.character), this.style);
    }

    public synchronized void write(byte[] b) {
	this.status.statusReport(new String(b), this.style);
    }

    public synchronized void write(byte[] b, int off, int len) {
	this.status.statusReport(new String(b, off, len), this.style);
    }

    public synchronized void flush() {
	
    }
}
