package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.TextField;

/**
 * Text field that shows and edits one property in a PropertyViewer. A MenuEntryCommands helper
 * adds the item's commands and sees every command first; the edit command then starts an
 * EditValueAction unless the entry's type is 4. save, from Editable, starts a SaveTextAction
 * through showEditError, and both tasks use the same failure message built from the helper's
 * label.
 */
final class PropertyTextField extends TextField implements Editable, ItemCommandListener {
    MenuEntryCommands helper;
    final PropertyViewer owner;

    PropertyTextField(PropertyViewer owner, PropertyInfo spec, String key, String label, String value) {
        // The limit is 999 characters. Bit 4 of spec.level makes the field UNEDITABLE (131072).
        super(label, value, 999, (spec.level & 4) != 0?131072:0);
        this.owner = owner;
        this.helper = new MenuEntryCommands(owner, spec, key, value);
        // The field is its own item command listener, so the commands the helper adds arrive in
        // commandAction below.
        this.setItemCommandListener(this);
        // Type 3 switches to NUMERIC, keeping UNEDITABLE. MIDP clears the contents if the current value is not
        // numeric.
        if(spec != null && spec.type == 3) {
            this.setConstraints(NUMERIC | (this.getConstraints() & UNEDITABLE));
        }

        // Commands are added last, after the constraints are final.
        this.helper.addCommands(this, false);
    }

    public final void commandAction(Command command, Item item) {
        // The helper handles every command, edit included, before the type check below.
        this.helper.handleCommand(command);
        if(command == PropertyViewer.getEditCommand()) {
            // For type 4 only the helper's handling of the edit command applies; no
            // EditValueAction is started.
            if(this.helper.entry.type == 4) {
                return;
            }

            (new EditValueAction(this, TextTools.format("0047 Edit Property \"@\" failed!", new String[]{this.helper.label}))).start();
        }

    }

    /** @see Editable */
    public final void save() {
        // Saving goes through showEditError, which starts the save task despite its name.
        showEditError();
    }

    public final void showEditError() {
        (new SaveTextAction(this, TextTools.format("0047 Edit Property \"@\" failed!", new String[]{this.helper.label}))).start();
    }
}
