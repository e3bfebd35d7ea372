/*
 * Handles the "Adressen" item command on the number and address fields by opening the address book
 * with a callback bound to this listener's form; any failure is only logged.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

 final class AddressSearchListener implements ItemCommandListener {

    final ComposeForm form;

    AddressSearchListener(ComposeForm form) {
        this.form = form;
    }

    public final void commandAction(Command c, Item item) {
        try {
            AddressBookScreen scr = AddressBookScreen.open(new AddressSearchCallback(this));
            scr.reload();
        } catch (Exception e) {
            Log.logException("can't cerate NmsAdrSearchDialog", e);
        }
    }
}
