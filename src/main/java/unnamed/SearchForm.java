/*
 * Form asking for an address search text of up to 32 characters. Any command, with the back
 * command the only one added, stores the trimmed, lowercased text on the shared AddressBookScreen
 * and starts its reload, which jumps to the first matching contact.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

final class SearchForm extends Form implements CommandListener
{
	private TextField searchField;

	public SearchForm(AddressBookScreen as)
	{
		super("Suche");
        this.setTicker(null);
		this.addCommand(AddressBookScreen.getBackCommand());
		this.setCommandListener(this);
		this.searchField = new TextField("Adressensuche:", "", 32, TextField.ANY);
		this.append(this.searchField);
	}

	@Override

	public final void commandAction(Command c, Displayable d)
    {
		AddressBookScreen.setSearchText(AddressBookScreen.getInstance(), this.searchField.getString().trim().toLowerCase());
		AddressBookScreen.startLoad(AddressBookScreen.getInstance(), true, 0);
	}
}
