/*
 * Records how element ids and names in a DOM tree map from before a translation to after it.
 * createTable first stores each element that has an id, other than integrityconstraint, under that
 * id, with its dotted path name as the old name. The addElement and delElement methods then track
 * elements as they are created, merged or removed. setNewNames walks the final tree to fill in the
 * new names, and addTableToDoc inverts the map by old id and appends a "correspondancetable"
 * element to the document.
 */
package mads.translatormodule.translator.utils.nametable;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NameTable {

  /**
   * Keys are current ids. A value is a single NameItem, or a Vector once two old elements have
   * been merged into one id. TreeMap keys iterate in string order, so "10" comes before "9".
   */
  private TreeMap items;

  public NameTable() {
    items = new TreeMap();
  }

  private void add(String newID, String oldID, String newName, String oldName) {
    items.put(newID, new NameItem(oldID, newName, oldName));
  }

  private void add(String newID, String oldID) {
    add(newID, oldID, null, null);
  }

  private void add(String newID, NameItem ni) {
    items.put(newID, ni);
  }

  public void printTable() {
    Iterator i = items.entrySet().iterator();
    Map.Entry item;
    NameItem ni;
    while (i.hasNext()) {
      item = (Map.Entry) i.next();
      // Merged items under one id stand in a Vector: each is printed.
      Vector v = new Vector();
      if (item.getValue() instanceof NameItem)
        v.add(item.getValue());
      else
        v = (Vector) item.getValue();
      for (int k = 0; k < v.size(); k++) {
      ni = (NameItem) v.get(k);
      System.out.println("-------------------------------------------------------------------------------");
      System.out.println("old name: " + ni.getOldName());
      System.out.println("new name: " + ni.getNewName());
      System.out.println("old id: " + ni.getOldID());
      System.out.println("new id: " + item.getKey());
      }
    }
  }

  public void delElement(Element element) {
    String key = element.getAttribute("id");
    items.remove(key);
  }

  /**
   * If origin is known, the new id points to the very same object, so a later setNewNames on
   * either id changes both. Otherwise a new item records origin as the old id, with old name
   * "created from:" plus origin.
   */
  public void addElement(String origin, Element newE) {
    String nKey = newE.getAttribute("id");
    Object ni = items.get(origin);
    if (ni != null)
      items.put(nKey, ni);
    else
      add(nKey, origin, null, "created from:" + origin);
  }

  /**
   * Merges oldE's entry into newE's id and keeps the old id's own entry. If newE already has an
   * entry, the two are collected in a Vector, flattened when the incoming entry is itself a
   * Vector, so merging items A and B into id 9 gives [A, B].
   */
  public void addElement(String name, Element oldE, Element newE) {
    String key = oldE.getAttribute("id");
    String nKey = newE.getAttribute("id");
    Object nObj = items.get(nKey);
    Object oObj = items.get(key);
    Object temp;
    if (oObj != null)
      temp = oObj;
    else {
      if (name == null)
        temp = new NameItem(key, null, "??? no origin ???");
      else
        temp = new NameItem(key, null, name);
    }

    if (nObj == null)
      items.put(nKey, temp);
    else {
      Vector v;
      if (nObj instanceof NameItem) {
        v = new Vector();
        v.add(nObj);
      }
      else
        v = (Vector) nObj;
      if (temp instanceof Collection)
        v.addAll( (Collection) temp);
      else
        v.add(temp);
      items.put(nKey, v);
    }
  }

  public void addElement(Element oldE, Element newE) {
    addElement(null, oldE, newE);
  }

  /**
   * "wysorstowuje" wszystkie wezly po id w normalnym porzadku
   * @param root Document dokument
   */
  public void createTable(Document root) {
    // Starts from the document's children, so the root element gets the empty prefix.
    NodeList nl = root.getChildNodes();
    int count = nl.getLength();
    for (int i = 0; i < count; i++)
      addNode("", nl.item(i));
  }

  private void addNode(String baseName, Node node) {
    NodeList nl;
    int count;
    Element element;

    switch (node.getNodeType()) {
      case Node.ELEMENT_NODE:
        element = (Element) node;
        baseName = testNode(baseName, element);
        nl = element.getChildNodes();
        count = nl.getLength();
        for (int i = 0; i < count; i++)
          addNode(baseName, nl.item(i));
        break;
    }
  }

  /**
   * An element without an id, or an integrityconstraint, passes its parent's prefix to its
   * children unchanged.
   */
  private String testNode(String baseName, Element element) {
    String s = baseName;
    if (element.hasAttribute("id"))
      if (element.getTagName().equals("integrityconstraint"))
        return s;
      else
        return addID(baseName, element);

    return s;
  }

  /**
   * A missing name reads as "" and is shown as the tag in brackets. Example: schema "S" holding
   * objecttype "Person" with attribute "age" gives old names "S", "S.Person" and "S.Person.age".
   */
  private String addID(String baseName, Element element) {
    String id = element.getAttribute("id");
    String name = element.getAttribute("name");
    if (name == null)
      name = "[" + element.getTagName() + "]";
    else if (name.equals(""))
      name = "[" + element.getTagName() + "]";
    name = baseName + name;

    add(id, id, null, name);
    return name + ".";
  }

  /**
   * Must run after the translation rules so the paths reflect the final tree; a Document node
   * restarts the prefix at "".
   */
  public void setNewNames(String baseName, Node node) {
    NodeList nl;
    int count;
    Element element;

    switch (node.getNodeType()) {
      case Node.ELEMENT_NODE:
        element = (Element) node;
        baseName = changeNode(baseName, element);
        nl = element.getChildNodes();
        count = nl.getLength();
        for (int i = 0; i < count; i++)
          setNewNames(baseName, nl.item(i));
        break;
      case Node.DOCUMENT_NODE:
        nl = node.getChildNodes();
        count = nl.getLength();
        for (int i = 0; i < count; i++)
          setNewNames("", nl.item(i));
        break;
    }
  }

  private String changeNode(String baseName, Element element) {
    String s = baseName;
    element.getTagName();
    if (element.hasAttribute("id"))
      if (element.getTagName().equals("integrityconstraint"))
        return s;
      else
        return changeName(baseName, element);

    return s;
  }

  /**
   * An id missing from items leaves the prefix unchanged, so its children are named from the
   * nearest recorded ancestor. Every item in a Vector entry receives the same new name.
   */
  private String changeName(String baseName, Element element) {
    String id = element.getAttribute("id");
    Object obj = items.get(id);
    if (obj == null)
      return baseName;

    String name = element.getAttribute("name");
    if (name == null)
      name = "[" + element.getTagName() + "]";
    else if (name.equals(""))
      name = "[" + element.getTagName() + "]";
    name = baseName + name;

    if (!(obj instanceof NameItem)) {
      Vector v = (Vector) obj;
      for (int i = v.size() - 1; i >= 0; i--)
        ( (NameItem) v.get(i)).setNewName(name);
    }
    else
      ( (NameItem) obj).setNewName(name);

    return name + ".";
  }

  /**
   * The first pass builds oldKey, mapping each old id to the new ids that carry an item for it.
   * The second pass writes one oldname element per old id, in string order of the old ids.
   */
  public void addTableToDoc(Document root) {
    TreeMap oldKey = new TreeMap();
    Iterator i = items.entrySet().iterator();
    Map.Entry item;
    Vector v = null;
    Element ct, oldElem, newElem;
    NameItem ni;
    String newI, oldI;
    Object obj;
    int j;
    while (i.hasNext()) {
      item = (Map.Entry) i.next();
      obj = item.getValue();
      if (obj instanceof NameItem) {
        ni = (NameItem) obj;
        v = (Vector) oldKey.get(ni.getOldID());
        if (v == null) {
          v = new Vector();
          oldKey.put(ni.getOldID(), v);
        }
        v.add(item.getKey());
      }
      else {
        Vector niv = (Vector) obj;
        for (int k = niv.size() - 1; k >= 0; k--) {
          ni = (NameItem) niv.elementAt(k);
          v = (Vector) oldKey.get(ni.getOldID());
          if (v == null) {
            v = new Vector();
            oldKey.put(ni.getOldID(), v);
          }
          v.add(item.getKey());
        }
      }
    }

    i = oldKey.entrySet().iterator();
    ct = root.createElement("correspondancetable");
    boolean test;

    while (i.hasNext()) {

      item = (Map.Entry) i.next();
      oldI = (String) item.getKey();
      v = (Vector) item.getValue();
      j = v.size();
      if (j == 0) {
        System.out.println("Zuik: " + oldI);
      }
      // The first new id's item supplies the old name; for a Vector entry, getNIForOldI picks the
      // item whose old id matches.
      newI = (String) v.elementAt(0);
      obj = items.get(newI);
      if (obj instanceof NameItem)
        ni = (NameItem) obj;
      else
        ni = getNIForOldI( (Vector) obj, oldI);

      test = false;
      // An entry is written when an old id maps to several new ids, when its single new id differs
      // from it, or when its name changed. For example, id "5" named "S.user" that keeps id "5"
      // but becomes "S.TR_user" is written, while an unchanged id and name is skipped.
      if (j == 1) {
        if (!newI.equals(oldI))
          test = true;
        else if (! (ni.getOldName().equals(ni.getNewName())))
          test = true;
      }
      else
        test = true;

      // Entries whose old name ends with "[rstamp]" are never written.
      if (ni.getOldName().endsWith("[rstamp]")) {
        test = false;
      }

      if (test) {
        oldElem = root.createElement("oldname");
        // Concatenating with "" turns a null name into the text "null".
        oldElem.setAttribute("name", ni.getOldName() + "");
        oldElem.setAttribute("idref", oldI + "");
        for (int k = 0; k < j; k++) {
          newI = (String) v.elementAt(k);
          obj = items.get(newI);
          if (obj instanceof NameItem)
            ni = (NameItem) obj;
          else
            ni = getNIForOldI( (Vector) obj, oldI);

          newElem = root.createElement("newname");
          newElem.setAttribute("name", ni.getNewName() + "");
          newElem.setAttribute("idref", newI + "");

          oldElem.appendChild(newElem);
        }
        ct.appendChild(oldElem);
      }

    }

    // The table is appended even when no oldname entries were written.
    root.getDocumentElement().appendChild(ct);
  }

  /**
   * Z listy NameItem zwraca obiekt z uprzednio zadanym id
   * @param v Vector
   * @param oldId String
   * @return NameItem
   */
  private NameItem getNIForOldI(Vector v, String oldId) {
    NameItem ni;
    // Scans from the end, so when several merged items share the old id, the last one added is
    // returned; null when none matches.
    for (int i = v.size() - 1; i >= 0; i--) {
      ni = (NameItem) v.elementAt(i);
      if (ni.getOldID().equals(oldId)) {
        return ni;
      }
    }
    //obiekt chyba zostal usiniety
    return null;
  }

}
