/*
 * Supplies the HTML help page for rule MR02: a centred title, schema S0, an arrow, then S1 with
 * the added attribute, grey notes and a red integrity constraint line.
 */
package mads.translatormodule.visual;

public class AboutMR02 extends HelpMessage{

 public String generateText() {
        // Built only from string literals, since HelpMessage calls generateText from its
        // constructor, before this class's own fields exist.
        String text= "<div align=\"center\"><font size=\"+1\"><b>Rule MR02: </b><br>Adding an attribute to every MR object and relationship type"
			+ " for storing the visibility representations of its occurrences"
			+ "</font></div>"
			+ "<dl><dt><b>S0</b></dt><dd>  object E  representation{&lt;R-stamp-set&gt;}<BR>"
			+ "  <font color=\"#888888\">(*E may be an object, relation or domain*)</font>"
			+ "</dd></dl>"
			+ "<br><b>==&gt;</b><br><dl><dt><b>S1</b></dt><dd>  object E  representation{&lt;R-stamp-set&gt;}<BR>"
			+ "  {<dl><dd>    attribute #instanceRstamp (1,n set) DRstamp<BR>"
			+ "    <font color=\"#888888\">(*#instanceRstamp contains the R-stamp-set associated to each instance of E.)</font><BR>"
			+ "    <font color=\"#888888\">(* DRstamp is a specific domain for R-stamps*)</font>"
			+ "</dd></dl>  }<br><br>  <font color=\"#880000\">IC : The value of #instanceRstamp "
			+ "must be a subset of (or equal to) {&lt;R-stamp-set&gt;}.</font>"
			+ "</dd></dl>";
	return text;
    } 

}
