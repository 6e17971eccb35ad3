/*
 * Holds the old id, old name and new name of one element for the correspondence table. NameTable
 * stores each item under the element's current id, and the copy constructor copies all three
 * fields.
 */
package mads.translatormodule.translator.utils.nametable;

/**
 * reprezentuje element do którego powinna sie odwolywac tabela korespondencji
 */

public class NameItem {
  // kluczem do tabeli korespondencji jest oldID

  private String oldID;
  /**
   * Stays null until NameTable.setNewNames assigns the element's final dotted path name.
   */
  private String newName;
  private String oldName;

  public NameItem(String oldID) {
    this.oldID = oldID;
  }

  public NameItem(String oldID, String newName, String oldName) {
    this.oldID = oldID;
    this.newName = newName;
    this.oldName = oldName;
  }

  public NameItem(NameItem ni) {
    this.oldID = ni.getOldID();
    this.oldName = ni.getOldName();
    this.newName = ni.getNewName();
  }

  public void setOldID(String oID) {
    oldID = oID;
  }

  public void setNewName(String nName) {
    newName = nName;
  }

  public void setOldName(String oName) {
    oldName = oName;
  }

  public String getOldID() {
    return this.oldID;
  }

  public String getNewName() {
    return this.newName;
  }

  public String getOldName() {
    return this.oldName;
  }

}
