/*
 * Stores the compose form's contents as an NmsMessage: execute updates the message under edit or
 * creates one from the form's flags and location, copies address, distress state and text, and
 * saves it; finish leaves the form through its callback and then reports any error.
 */
package unnamed;

final class SaveMessageTask extends BackgroundTask2 {

    private final ComposeForm form;

    SaveMessageTask(ComposeForm form) {
        this.form = form;
    }

    public final void execute() {
        NmsMessage msg;
        if (form.message != null) {
            msg = form.message;
        } else {
            msg = new NmsMessage(form.flags, null, null, null, form.location);
        }

        // The form's flags overwrite the type even of an existing message, so edits in the type
        // choice take effect.
        msg.setType((short) form.flags);

        if ((msg.isRead())) {
            msg.setAddress(form.addressField.getString());
        } else {
            msg.setAddress(form.numberField.getString());
        }

        msg.setSilent(form.distressChoice.isSelected(0));

        StringBuffer buffer = new StringBuffer(form.messageField.getString());
        // Silent priority messages keep the templates as separate channels; other silent messages
        // get them appended to the text in parentheses, as the send command does.
        if (msg.isSilent()) {
            String[] templates = form.getTemplates();
            if (msg.isPriority()) {
                msg.channels = templates;
            } else {
                if (templates != null && templates.length > 0) {
                    buffer.append('(');
                    int i;

                    for (i = 0; i < templates.length; i++) {
                        if (templates[i] != null && templates[i].length() > 0) {
                            buffer.append(templates[i]);
                            buffer.append(',');
                        }
                    }
                    // with no template text the '(' is dropped, not turned into ')'
                    if (buffer.charAt(buffer.length() - 1) == '(') buffer.setLength(buffer.length() - 1); else buffer.setCharAt(buffer.length() - 1, ')');
                }
            }
        }
        msg.setMessage(buffer.toString());
        msg.save();
    }

    public final void finish() {
        form.callback.reset();
        if (this.error != null) {
            Log.logAndShowException("0080 NMS Save Error", error);
        }
    }
}
