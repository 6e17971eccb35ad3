/*
 * Renames schema-level elements whose names match a word in a fixed set of reserved SQL words by
 * putting "TR_" in front of them. applyTransformRule acts only on the first "schema" element a
 * given instance receives. It checks that schema's own name. It then checks the name of every
 * userdefdomain, multivalueddomain, objecttype, attribute, method and integrityconstraint element
 * under the document element, one tag at a time. isNameReserved looks each name up in a static set
 * that all instances share.
 */
package mads.translatormodule.translator.rules.targetrules;

import java.util.TreeSet;

import mads.translatormodule.translator.rules.TransformRule;
import mads.translatormodule.translator.utils.nametable.NameTable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TransformRuleCO07
extends TransformRule {

  /**
   * Set once the first schema has been handled, so a later schema passed to the same instance
   * makes applyTransformRule return false and rename nothing.
   */
  private boolean done = false;

  /** Tabela rezerwowanych s³ow w jêzyku ORACLE
   */
  private static TreeSet tree = new TreeSet();
  static {
    // Entries are upper-case because isNameReserved upper-cases the name before the lookup; a
    // lower-case entry here would never match.
    tree.add("ACCESS");
    tree.add("ADD");
    tree.add("ALL");
    tree.add("ALTER");
    tree.add("AND");
    tree.add("ANY");
    tree.add("AS");
    tree.add("ASC");
    tree.add("AUDIT");
    tree.add("BETWEEN");
    tree.add("BY");
    tree.add("CHAR");
    tree.add("CHECK");
    tree.add("CLUSTER");
    tree.add("COLUMN");
    tree.add("COMMENT");
    tree.add("COMPRESS");
    tree.add("CONNECT");
    tree.add("CREATE");
    tree.add("CURRENT");
    tree.add("DATE");
    tree.add("DECIMAL");
    tree.add("DEFAULT");
    tree.add("DELETE");
    tree.add("DESC");
    tree.add("DISTINCT");
    tree.add("DROP");
    tree.add("ELSE");
    tree.add("EXCLUSIVE");
    tree.add("EXISTS");
    tree.add("FILE");
    tree.add("FLOAT");
    tree.add("FOR");
    tree.add("FROM");
    tree.add("GRANT");
    tree.add("GROUP");
    tree.add("HAVING");
    tree.add("IDENTIFIED");
    tree.add("IMMEDIATE");
    tree.add("IN");
    tree.add("INCREMENT");
    tree.add("INDEX");
    tree.add("INITIAL");
    tree.add("INSERT");
    tree.add("INTEGER");
    tree.add("INTERSECT");
    tree.add("INTO");
    tree.add("IS");
    tree.add("LEVEL");
    tree.add("LIKE");
    tree.add("LOCK");
    tree.add("LONG");
    tree.add("MAXEXTENTS");
    tree.add("MINUS");
    tree.add("MLSLABEL");
    tree.add("MODE");
    tree.add("MODIFY");
    tree.add("NOAUDIT");
    tree.add("NOCOMPRESS");
    tree.add("NOT");
    tree.add("NOWAIT");
    tree.add("NULL");
    tree.add("NUMBER");
    tree.add("OF");
    tree.add("OFFLINE");
    tree.add("ON");
    tree.add("ONLINE");
    tree.add("OPTION");
    tree.add("OR");
    tree.add("ORDER");
    tree.add("PCTFREE");
    tree.add("PRIOR");
    tree.add("PRIVILEGES");
    tree.add("PUBLIC");
    tree.add("RAW");
    tree.add("RENAME");
    tree.add("RESOURCE");
    tree.add("REVOKE");
    tree.add("ROW");
    tree.add("ROWID");
    tree.add("ROWNUM");
    tree.add("ROWS");
    tree.add("SELECT");
    tree.add("SESSION");
    tree.add("SET");
    tree.add("SHARE");
    tree.add("SIZE");
    tree.add("SMALLINT");
    tree.add("START");
    tree.add("SUCCESSFUL");
    tree.add("SYNONYM");
    tree.add("SYSDATE");
    tree.add("TABLE");
    tree.add("THEN");
    tree.add("TO");
    tree.add("TRIGGER");
    tree.add("UID");
    tree.add("UNION");
    tree.add("UNIQUE");
    tree.add("UPDATE");
    tree.add("USER");
    tree.add("VALIDATE");
    tree.add("VALUES");
    tree.add("VARCHAR");
    tree.add("VARCHAR2");
    tree.add("VIEW");
    tree.add("WHENEVER");
    tree.add("WHERE");
    tree.add("WITH");
  }

  public TransformRuleCO07() {
  }

  public boolean applyTransformRule(Document document,
                                    org.w3c.dom.Element element,
                                    org.w3c.dom.Node parent, NameTable table) {
    // Any other tag, or any call after the first schema, returns false before the message is
    // printed.
    if (element.getTagName().equals("schema") && !done) {
      done = true;
      String id;
      // The prefix keeps the original case, so a schema named "user" matches "USER" and becomes
      // "TR_user". No entry begins with "TR_", so a renamed name never matches again.
      if (isNameReserved(element.getAttribute("name")))
        element.setAttribute("name", "TR_" + element.getAttribute("name"));
      // The search starts at the document element rather than at this schema, so it covers every
      // matching descendant in the whole document, in document order.
      NodeList arr =
          document.getDocumentElement().getElementsByTagName(
              "userdefdomain");
      int len = arr.getLength();
      for (int i = 0; i < len; i++) {
        // An element without a name attribute gives an empty string from getAttribute, which is
        // not in the set, so the element is left alone.
        id = ( (org.w3c.dom.Element) arr.item(i)).getAttribute("name");
        if (isNameReserved(id))
          ( (org.w3c.dom.Element) arr.item(i)).setAttribute("name", "TR_" + id);
      }
      arr = document.getDocumentElement().getElementsByTagName(
          "multivalueddomain");
      len = arr.getLength();
      for (int i = 0; i < len; i++) {
        id = ( (org.w3c.dom.Element) arr.item(i)).getAttribute("name");
        if (isNameReserved(id))
          ( (org.w3c.dom.Element) arr.item(i)).setAttribute("name", "TR_" + id);
      }
      arr = document.getDocumentElement().getElementsByTagName("objecttype");
      len = arr.getLength();
      for (int i = 0; i < len; i++) {
        id = ( (org.w3c.dom.Element) arr.item(i)).getAttribute("name");
        if (isNameReserved(id))
          ( (org.w3c.dom.Element) arr.item(i)).setAttribute("name", "TR_" + id);
      }
      // Attributes and methods are matched by tag at any depth, so an attribute named "size"
      // becomes "TR_size" whether it sits in an objecttype or in a userdefdomain.
      arr = document.getDocumentElement().getElementsByTagName("attribute");
      len = arr.getLength();
      for (int i = 0; i < len; i++) {
        id = ( (org.w3c.dom.Element) arr.item(i)).getAttribute("name");
        if (isNameReserved(id))
          ( (org.w3c.dom.Element) arr.item(i)).setAttribute("name", "TR_" + id);
      }
      arr = document.getDocumentElement().getElementsByTagName("method");
      len = arr.getLength();
      for (int i = 0; i < len; i++) {
        id = ( (org.w3c.dom.Element) arr.item(i)).getAttribute("name");
        if (isNameReserved(id))
          ( (org.w3c.dom.Element) arr.item(i)).setAttribute("name", "TR_" + id);
      }
      arr = document.getDocumentElement().getElementsByTagName(
          "integrityconstraint");
      len = arr.getLength();
      for (int i = 0; i < len; i++) {
        id = ( (org.w3c.dom.Element) arr.item(i)).getAttribute("name");
        if (isNameReserved(id))
          ( (org.w3c.dom.Element) arr.item(i)).setAttribute("name", "TR_" + id);
      }
    }
    else
      return false;

    // Reached after the renaming pass whether or not any name changed, so true only reports that
    // the schema was processed.
    System.out.println("Applying rule CO7");
    return true;
  }

  /**
   * Sprawdza czy podana nazwa znajduje siê w tabeli rezerwowanych s³ow jêzyka
   * ORACLE
   * @param name String nazwa obiektu
   * @return boolean true je¿eli znaleziono
   */
  protected boolean isNameReserved(String name) {
    // Matching is exact after upper-casing: "Date" becomes "DATE" and matches, while "DATES" does
    // not.
    return tree.contains(name.toUpperCase());
  }

}
