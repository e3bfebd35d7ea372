/*
 * Describes one preference setting: its type, display name, flag bits and the storage keys derived
 * from a base key. Flag 0x10 creates the alternate keys, and flag 2 makes getKey return altDataKey
 * instead of editKey. setListener installs a ValueSetterListener on the list only when parent is
 * already set.
 */
package unnamed;

public final class PreferenceField {

  FontHolder parent = null;

  int type;
  int flags;

  String name;

  String editKey;
  String dataKey;

  private String altDataKey;
  String altKey;

  ItemList listener;

  public PreferenceField(
    int type,
    String key,
    String name,
    int flags) {

    this.type = type;
    this.name = name;
    this.flags = flags;

    // For key "font" this gives dataKey d_font and editKey e_font, and with flag 0x10 also
    // altDataKey ae_font and altKey ad_font.
    this.dataKey = "d_" + key;
    this.editKey = "e_" + key;
    if (hasAlternate()) {
      altDataKey = "ae_" + key;
      altKey = "ad_" + key;
    }
  }

  public final void setListener(ItemList listener) {
    this.listener = listener;
    if (listener == null)
      return;
    PreferenceField self = this;
    // With no parent, the listener is stored but the list is left without a value setter.
    if(parent != null)
      this.listener.setListener(new ValueSetterListener(self, this, listener));
  }

  /**
   * These flag methods synchronize on the instance, so a concurrent add and remove cannot lose
   * bits.
   */
  public final synchronized boolean hasFlag(int flag) {
    return (this.flags & flag) != 0;
  }

  public final synchronized void addFlag(int flag) {
    this.flags |= flag;
  }

  public final synchronized void removeFlag(int flag) {
    this.flags &= ~flag;
  }

  public final String getKey() {
    return isWritable() ? altDataKey : editKey;
  }

  public final  boolean isWritable() {
    return (2 & flags) != 0;
  }

  public final boolean hasAlternate() {
    return (0x10 & flags) != 0;
  }

}
