/*
 * Text-entry form opened by an EditTextField's edit command. On any command it reads the text and
 * closes; for any command other than back, it validates the text, stores it in the viewer's
 * preferences under the field's property name and shows the stored value in the field.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

final class RenameDialog extends NameForm {
    private final EditTextField owner;
    
    RenameDialog(EditTextField owner, String title, String label, String text, int maxSize, int extraTextBoxFlags) {
        super(title, label, text, maxSize, extraTextBoxFlags);
        this.owner = owner;
    }
    
    public final void commandAction(Command c, Displayable caller) {
        NameForm self = (NameForm)caller;
        // The text is read first, and the form is dismissed before any validation or storing.
        String text = self.getText();
        dismiss();
        // Any command except back counts as confirmation. Text that fails validation is dropped
        // with the validator's message.
        if(c != GuiMaster.backCommand) {
            // Without property info, the text is discarded.
            if(owner.handler.info != null) {
                try {
                    if(owner.handler.info.validate(text)) {
                        PropertyViewer.checkRestartRequired(EditTextField.getApp(owner), owner.handler.name, text);
                        PropertyViewer.getPreferences(EditTextField.getApp(owner)).setProperty(owner.handler.name, text);
                        // The field shows the value read back from preferences, not the typed
                        // text.
                        owner.setString(PropertyViewer.getPreferences(EditTextField.getApp(owner)).getProperty(owner.handler.name));
                    }
                } catch(Exception e) {
                    Log.logAndShowException("Ändern fehlgeschlagen!", e);
                }
            }
        }
    }
}
