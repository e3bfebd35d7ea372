package unnamed;

import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

/**
 * Filters the address list as the search text is typed: each change of the search field
 * schedules a reload of the list, 1000 ms later.
 */
final class ItemStateHandler implements ItemStateListener {

    private final AddressBookForm form;

    ItemStateHandler(AddressBookForm form) {
        this.form = form;
    }

    public final void itemStateChanged(Item item) {
        if (item == AddressBookForm.getSearchField(form)) {
            AddressBookForm.refreshView(form, true, 1000);
        }
    }
}
