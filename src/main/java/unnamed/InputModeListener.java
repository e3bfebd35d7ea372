/*
 * Reacts to changes of the edit form's type choice group by setting the form's current type code
 * and reconfiguring its address field. Indices 0, 1 and 3 set types 1, 8 and 4 and fall through to
 * a 16-char limit with constraints 3 (TextField.PHONENUMBER). Index 2 sets type 16 with a 48-char
 * limit and constraints 4 (TextField.URL). Events from other items are ignored.
 */
package unnamed;

import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

final class InputModeListener implements ItemStateListener {
  private final NmsEditForm form;

   InputModeListener(NmsEditForm form) {
    this.form = form;
  }

   public final void itemStateChanged(Item item) {
    if(NmsEditForm.getTypeGroup(this.form) == item) {
      switch(NmsEditForm.getTypeGroup(this.form).getSelectedIndex()) {
      case 0:
        NmsEditForm.setCurrentType(this.form, (short)1);
        break;
      case 1:
        NmsEditForm.setCurrentType(this.form, (short)8);
        break;
      case 2:
        NmsEditForm.setCurrentType(this.form, (short)16);
        NmsEditForm.getAddressField(this.form).setMaxSize(48);
        NmsEditForm.getAddressField(this.form).setConstraints(4);
        return;
      case 3:
        NmsEditForm.setCurrentType(this.form, (short)4);
      }

      NmsEditForm.getAddressField(this.form).setMaxSize(16);
      NmsEditForm.getAddressField(this.form).setConstraints(3);
    }
  }
}
