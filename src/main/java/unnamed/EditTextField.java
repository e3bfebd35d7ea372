/*
 * A property editor row: a TextField whose commands go first to a CommandHelper and then fall back
 * to an edit command that opens a RenameDialog. save() starts a ValueSaveAlert background task
 * that validates and stores the typed text. Both helpers reach the owning PropertyViewer through
 * getApp.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.TextField;

class EditTextField extends TextField implements Editable, ItemCommandListener {
    CommandHelper handler;
    private final PropertyViewer app;
    
    EditTextField(PropertyViewer gui, PropertyInfo spec, String key, String displayName, String value) {
        super(displayName, value, 999, (spec.level & 4) != 0 ? 131072 : 0);
        this.app = gui;
        handler = new CommandHelper(gui, spec, key, value);
        setItemCommandListener(this);
        // Type 3 replaces the constraint chosen in the super call with Item.PLAIN's value, so the
        // level flag has no effect for that type.
        if(spec != null && spec.type == 3) {
            setConstraints(Item.PLAIN);
        }
        handler.attach(this, false);
        // Bits 4 and 16 must both be set: level 20 or 21 adds the edit command, while level 4 or
        // 16 alone does not.
        if((spec.level & 20) == 20) {
            addCommand(PropertyViewer.getEditCommand());
        }
    }
    
    public void commandAction(Command c, Item item) {
        // The edit command is checked only when the helper reports that it did not handle the
        // command.
        if(!handler.handleCommand(c)) {
            if(c == PropertyViewer.getEditCommand()) {
                int type = handler.info != null ? handler.info.type : 0;
                String title = "Neuer Wert";
                // The dialog starts from the field's current text, limited to 128 characters, and
                // validates and stores the result itself.
                RenameDialog d = new RenameDialog(this, title, "Name", getString(), 128, 0);
                d.show();
            }
        }
    }
    
    /** @see Editable: stores the shown text in the background (ValueSaveAlert). */
    public final void save() {
        showError();
    }

    public final void showError() {
        ValueSaveAlert a = new ValueSaveAlert(this, PathUtil.interleave("0047 Edit Property \"@\" failed!", new String[]{ handler.name }));
        a.start();
    }
    
    static PropertyViewer getApp(EditTextField editor) {
        return editor.app;
    }
}
