package mads.translatormodule.visual;

import javax.swing.JEditorPane;

public abstract class HelpMessage extends JEditorPane{

    /** Creates new HelpMessage */
    public HelpMessage(){
        // The content type is set before setText so the text is parsed as HTML. generateText runs
        // here, before subclass fields exist.
        setContentType("text/html");
        String text = generateText();
        setText(text);
    }

    /** @return the HTML text to display */
    public abstract String generateText();
}
