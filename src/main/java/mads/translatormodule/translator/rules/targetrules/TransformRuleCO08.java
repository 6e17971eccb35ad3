/*
 * Shortens over-long names and renames repeated names under the first "schema" element an instance
 * receives, adding a three-digit suffix taken from counter to each changed name. The schema name
 * is checked first. Then each userdefdomain and objecttype is checked together with the methods
 * and attributes beneath it, all against one shared nameList, so a name seen earlier in that order
 * counts as a duplicate. Multivalueddomain names are only shortened. The method returns true if
 * any name changed.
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

public class TransformRuleCO08
extends TransformRule {

  /**
   * Names accepted during the current pass. It is rebuilt empty when the schema is processed, and
   * renamed names are never added to it.
   */
  private TreeSet nameList;

  /**
   * One suffix sequence for each translation's instance. df pads to three digits, e.g. 7 becomes
   * "007".
   */
  private int counter = 0;
  private boolean done = false;
  /**
   * A name longer than 26 characters is cut to its first 23 (STR_POS) and given the three-digit
   * suffix, so the result is 26 characters long.
   */
  private static final int STR_LIMIT = 26;
  private static final int STR_POS = 23;
  private static DecimalFormat df = new DecimalFormat("000");

  public TransformRuleCO08() {

  }

  public boolean applyTransformRule(Document document,
                                    org.w3c.dom.Element element,
                                    org.w3c.dom.Node parent, NameTable table) {

    if (done)
      return false;
    if (!element.getTagName().equals("schema"))
      return false;

    done = true;
    boolean result = false;
    nameList = new TreeSet();
    if (changeNameDuplicate(element))
      result = true;
    if (changeDONames("userdefdomain", element))
      result = true;
    if (changeDONames("objecttype", element))
      result = true;
    if (changeNames("multivalueddomain", element))
      result = true;
    System.out.println("Applying Rule CO08");
    return result;
  }

  /**
   * getElementsByTagName returns all descendants, so methods and attributes nested at any depth
   * under each domain or object type are checked.
   */
  boolean changeDONames(String tagName, org.w3c.dom.Element el) {
    boolean result = false;
    org.w3c.dom.Element obj;
    NodeList nl = el.getElementsByTagName(tagName);
    int i, count = nl.getLength();
    for (i = 0; i < count; i++) {
      obj = (Element) nl.item(i);
      if (changeNameDuplicate(obj))
        result = true;
      if (changeNamesDuplicate("method", obj))
        result = true;
      if (changeNamesDuplicate("attribute", obj))
        result = true;
    }
    return result;
  }

  boolean changeNamesDuplicate(String tagName, org.w3c.dom.Element el) {
    boolean result = false;
    NodeList nl = el.getElementsByTagName(tagName);
    int i, count = nl.getLength();
    for (i = 0; i < count; i++) {
      if (changeNameDuplicate( (Element) nl.item(i)))
        result = true;
    }
    return result;
  }

  boolean changeNames(String tagName, org.w3c.dom.Element el) {
    boolean result = false;
    NodeList nl = el.getElementsByTagName(tagName);
    int i, count = nl.getLength();
    for (i = 0; i < count; i++) {
      if (changeName( (Element) nl.item(i)))
        result = true;
    }
    return result;
  }

  boolean changeNameDuplicate(org.w3c.dom.Element el) {
    boolean result = false;
    String name = el.getAttribute("name");
    if (name.length() > STR_LIMIT) {
      // Example: a 30-character name with counter 4 becomes its first 23 characters plus "004".
      name = name.substring(0, STR_POS) + df.format(counter);
      el.setAttribute("name", name);
      counter++;
      result = true;
    }
    else if (nameList.contains(name)) {
      // A duplicate of 23 to 26 characters is cut to 23 before the suffix. A shorter one keeps its
      // full text, so a second "Person" with counter 2 becomes "Person002".
      if (name.length() >= STR_POS)
        name = name.substring(0, STR_POS) + df.format(counter);
      else
        name = name + df.format(counter);

      el.setAttribute("name", name);
      counter++;
      result = true;
    }
    else
      nameList.add(name);
    return result;
  }

  /**
   * Neither reads nor records nameList, so two equal multivalueddomain names are both kept.
   */
  boolean changeName(org.w3c.dom.Element el) {
    boolean result = false;
    String name = el.getAttribute("name");
    if (name.length() > STR_LIMIT) {
      name = name.substring(0, STR_POS) + df.format(counter);
      el.setAttribute("name", name);
      counter++;
      result = true;
    }
    return result;
  }

}
