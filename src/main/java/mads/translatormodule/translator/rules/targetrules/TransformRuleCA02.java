/*
 * Makes names in a schema unique and at most 26 characters long. On the first schema element seen,
 * the schema name and then every objecttype name are checked against a shared set of seen names,
 * while attribute names are only shortened. A renamed value is the first 23 characters, or the
 * whole name if shorter, plus a three-digit counter.
 */
package mads.translatormodule.translator.rules.targetrules;

import java.text.DecimalFormat;
import java.util.TreeSet;

import mads.translatormodule.translator.rules.TransformRule;
import mads.translatormodule.translator.utils.nametable.NameTable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Corrects double names in schema and between schema elements
  * Too long names are truncated
*/
public class TransformRuleCA02 extends TransformRule {
	
/**
 * Names seen by changeNameDuplicate, rebuilt for each run; names produced by renaming are not
 * added.
 */
private TreeSet nameList;
/**
 * Static, so numbering continues across instances and grows after every rename.
 */
private static int counter = 0;
/**
 * Set on the first schema seen, so later calls on this instance return false at once.
 */
private boolean done = false;
private static final int STR_LIMIT = 26;
private static final int STR_POS = 23;
private static DecimalFormat df = new DecimalFormat("000");

public boolean applyTransformRule(Document root, Element n, Node grandParent, NameTable names) {
	if (done) {
		return false;
	}
	if (!n.getTagName().equals("schema")) {
		return false;
	}
	done = true;
	boolean result = false;
	nameList = new TreeSet();
	if (changeNameDuplicate(n)) {
		result = true;
	}
	if (changeNamesDuplicate("objecttype", n)) {
		result = true;
	}
	if (changeNames("attribute", n)) {
		result = true;
	}
	System.out.println("Applying Rule CA02");
	return result;
}

boolean changeNamesDuplicate(String s, Element e) {
	boolean result = false;
	NodeList nl = e.getElementsByTagName(s);
	int j = nl.getLength();
	for (int i = 0; i < j; i++) {
		if (changeNameDuplicate((Element) nl.item(i))) {
			result = true;
		}
	}
	return result;
}

boolean changeNames(String s, Element e) {
	boolean result = false;
	NodeList nl = e.getElementsByTagName(s);
	int j = nl.getLength();
	for (int i = 0; i < j; i++) {
		if (changeName((Element) nl.item(i))) {
			result = true;
		}
	}
	return result;
}

boolean changeNameDuplicate(Element e) {
	boolean result = false;
	String name = e.getAttribute("name");
	if (name.length() > STR_LIMIT) {
		// Example: a 30-character name with counter 5 becomes its first 23 characters plus "005",
		// 26 in all.
		name = name.substring(0, STR_POS) + df.format(counter);
		e.setAttribute("name", name);
		counter++;
		result = true;
	}
	else if (nameList.contains(name)) {
		if (name.length() >= (STR_POS)) {
			name = name.substring(0, (STR_POS)) + df.format(counter);
		}
		else {
			// Example: a second "Town" with counter 7 becomes "Town007".
			name = name + df.format(counter);
		}
		e.setAttribute("name", name);
		counter++;
		result = true;
	}
	else {
		nameList.add(name);
	}
	return result;
}

boolean changeName(Element e) {
	boolean result = false;
	String name = e.getAttribute("name");
	if (name.length() > STR_LIMIT) {
		name = name.substring(0, STR_POS) + df.format(counter);
		e.setAttribute("name", name);
		counter++;
		result = true;
	}
	return result;
}

}
