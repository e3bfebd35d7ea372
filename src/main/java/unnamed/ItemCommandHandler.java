package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

/**
 * Passes the commands of the name field (the "Suche" command) to the search form, as if given on
 * the form itself.
 */
final class ItemCommandHandler implements ItemCommandListener {

    private final LocationSearchForm form;

    ItemCommandHandler(LocationSearchForm form) {
        this.form = form;
    }

    public final void commandAction(Command command, Item item) {
        form.commandAction(command, form);
    }
}
