/*
 * Any command on its item opens the address book form, set up with an AddressFieldInitializer that
 * holds this listener and, through it, the form.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

final class HelpFormCommandListener implements ItemCommandListener
{

  final NavMessageForm form;

  HelpFormCommandListener(NavMessageForm form2)
  {
    form=form2;
  }

    public final void commandAction(Command command, Item item)
  {
    AddressBookForm.getInstance(new AddressFieldInitializer(this)).show();
  }

}
