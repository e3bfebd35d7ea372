/*
 * Keeps a two-entry choice group matched to the license state. Whenever any choice group changes,
 * entry 0 is set back to the full-license flag and entry 1 to the offline-map flag, which undoes
 * what the user selected.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

final class ChoiceGroupListener implements ItemStateListener {
  private final LicenseManager manager;

  ChoiceGroupListener(final LicenseManager manager) {
    this.manager = manager;
  }

  public final void itemStateChanged(final Item item) {
    if (item instanceof ChoiceGroup) {
      final ChoiceGroup group;
      (group = (ChoiceGroup)item).setSelectedIndex(0, this.manager.hasFullLicense());
      group.setSelectedIndex(1, this.manager.hasOfflineMapLicense());
    }
  }
}
