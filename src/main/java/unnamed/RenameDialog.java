package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * Dialog that writes a new value for its owner's property key, but only after the spec validates
 * it.
 */
final class RenameDialog extends NameForm {
    private final EditTextField owner;
    
    RenameDialog(EditTextField owner, String title, String label, String text, int maxSize, int extraTextBoxFlags) {
        super(title, label, text, 128, 0);
        this.owner = owner;
    }
    
    public final void commandAction(Command c, Displayable caller) {
        NameForm self = (NameForm)caller;
        String text = self.input.getString();
        dismiss();
        // Any command except back counts as confirmation. Text that fails validation is dropped
        // without a message.
        if(c != GuiMaster.backCommand) {
            if(owner.handler.spec != null) {
                try {
                    if(owner.handler.spec.validate(text)) {
                        PropertyViewer.storeValue(EditTextField.getApp(owner), owner.handler.key, text);
                        PropertyViewer.getPreferences(EditTextField.getApp(owner)).setProperty(owner.handler.key, text);
                        // The field shows the value read back from the manager, not the raw input.
                        owner.setString(PropertyViewer.getPreferences(EditTextField.getApp(owner)).getProperty(owner.handler.key));
                    }
                } catch(Exception e) {
                    Log.logAndShowException("Ändern fehlgeschlagen!", e);
                }
            }
        }
    }
}
