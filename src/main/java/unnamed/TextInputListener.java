/*
 * Handles one TextInputForm's commands. Back hides the form and leaves its text result unset. OK
 * copies the field's full string into the form's result, then hides it.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class TextInputListener implements CommandListener {
    private final TextInputForm owner;

    TextInputListener(TextInputForm owner) {
        this.owner = owner;
    }

    /**
     * @see javax.microedition.lcdui.CommandListener.commandAction(javax.microedition.lcdui.Command,
     *      javax.microedition.lcdui.Displayable)
     */
    public final void commandAction(Command c, Displayable s) {
        // Matched by reference; any command other than these two falls through and leaves the form
        // open.
        if (c == TextInputForm.getBackCommand()) {
            owner.hide();
            return;
        }
        if (c == TextInputForm.getOkCommand()) {
            String full = TextInputForm.getTextField(owner).getString();
            // Stored before hide, so the text is in place once the form is hidden.
            TextInputForm.setResult(owner, full);
            owner.hide();
            return;
        }
    }
}
