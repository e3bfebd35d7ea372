/*
 * Reacts to user edits on the compose form: a new transport type rewrites the form's flag bits and
 * relays its items, and toggling the distress box fills or clears the message text and refreshes
 * the display.
 */
package unnamed;

import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

final class FormStateListener implements ItemStateListener {

    private final ComposeForm form;

    FormStateListener(ComposeForm form) {
        this.form = form;
    }

    /**
     * Only one item is handled per call; the type branch returns before the distress check.
     */
    public final void itemStateChanged(final Item item) {
        if (form.typeChoice != null) {
            if (form.typeChoice == item) {
                // Each index clears the other base bit, e.g. flags 257 with index 1 gives 257 & ~1
                // = 256, then | 2 = 258; index 2 sets bits 1 and 4 together.
                switch (form.typeChoice.getSelectedIndex()) {
                    case 0:{
                        form.flags &= ~2;
                        form.flags |= 1;
                        break;
                    }
                    case 1: {
                        form.flags &= ~1;
                        form.flags |= 2;
                        break;
                    }
                    case 2: {
                        form.flags &= ~2;
                        form.flags |= 5;
                        break;
                    }
                    default:
                        break;
                }
                form.rebuildForm();
                return;
            }
        }

        if (form.distressChoice != null) {
            if (form.distressChoice == item) {
                if (form.distressChoice.isSelected(0)) {
                    form.messageField.setString("Hilferuf");
                } else {
                    form.messageField.setString("");
                }
                form.refresh();
            }
        }
    }
}
