package mads.translatormodule.visual;

public class AboutG08 extends HelpMessage{

 public String generateText() {
        // Kept as HTML for a JEditorPane, so literal arrows and brackets stay escaped as &gt; and
        // &lt;.
        String text= "<div align=\"center\"><font size=\"+1\"><b>Rule G08: </b><br>"
			+ "Add an oid attribute to all objects"
			+ "</font></div>"
			+ "<dl><dt><b>S0</b></dt><dd>"
			+ "  object E{<br>  }"
			+ "</dd></dl>"
			+ "<br><b>==&gt;</b><br><dl><dt><b>S1</b></dt><dd>"
			+ "  object E{"
			+ "<dl><dd>    attribute TR_id (1,1) TR_Did  "
			+ "</dd></dl>}</dd></dl>";
	return text;
    }
}
