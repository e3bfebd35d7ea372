/*
 * Sends the composed text: execute builds one NmsMessage per checked contact, or a single one from
 * the number or address field, maps its transport bits and calls send; finish clears the form's
 * busy state and either closes the form or reports a too-long or failed send.
 */
package unnamed;

final class SendMessageTask extends BackgroundTask2 {

    /**
     * Last send result; a negative value stops the contact loop and triggers the too-long dialog.
     */
    private int result;
    private final String messageText;
    private final ComposeForm form;

    SendMessageTask(ComposeForm form, String messageText) {
        this.form = form;
        this.messageText = messageText;
        result = 0;
    }

    public final void execute() throws Exception {
        int i;
        KeyValue entry;

        // With several picked contacts, each checked entry with a non-empty value gets its own
        // message; entries without a dot are forced to the enabled state, entries with one to the
        // read state, whatever the form's type.
        if (form.addresses != null && form.addresses.size() > 1) {
            int len = form.addresses.size();

            for (i = 0; i < len && result >= 0; i++) {
                if (form.addressChoice.isSelected(i)) {
                    entry = (KeyValue) form.addresses.elementAt(i);
                    if (entry.value != null && entry.value.length() > 0) {
                        NmsMessage message;
                        if (!entry.hasDot()) {
                            message = new NmsMessage(form.flags, null,
                                    entry.value,
                                    messageText,
                                    form.location);
                            if (message.isRead()) {
                                message.setRead(false);
                                message.setEnabled(true);
                            }
                        } else {
                            message = new NmsMessage(form.flags, null,
                                    entry.value,
                                    messageText,
                                    form.location);
                            if (message.isEnabled()) {
                                message.setEnabled(false);
                                message.setRead(true);
                            }
                        }
                        result = transport(message).send();
                    }
                }
            }
        } else {
            NmsMessage nmsm = new NmsMessage(form.flags, null, null,
                    messageText, form.location);
            if (nmsm.isRead()) {
                // A read message goes to the address field's text, any other to the number
                // field's, both trimmed.
                nmsm.setAddress(form.addressField.getString().trim());
            } else {
                nmsm.setAddress(form.numberField.getString().trim());
            }
            result = transport(nmsm).send();
        }
        Thread.sleep(100);
    }

    /**
     * The form's transport bits (2 HTTP, 4 SMS text, as SmsGateway read them) become the ones
     * the running service, SmsHandler, reads (16, 8).
     */
    private static NmsMessage transport(NmsMessage message) {
        int flags = message.getFlags();
        // Only one bit moves: if both 2 and 4 are set, 2 wins, e.g. flags 6 becomes (6 & ~2) | 16
        // = 20 with bit 4 kept.
        if ((flags & 2) != 0) {
            flags = (flags & ~2) | 16;
        } else if ((flags & 4) != 0) {
            flags = (flags & ~4) | 8;
        }
        message.setFlags((short) flags);
        return message;
    }

    public final void finish() {
        form.busy = false;

        if (this.error == null) {
            if (result < 0) {
                // Rebuilding restores the compose items that the send command replaced with the
                // wait screen, so the user can shorten the text.
                ComposeForm.instance.rebuildForm();
                Dialogs.showConfirm("NMS",
                        "Nachricht zu lange! " + result);
            } else {
                form.callback.reset();
            }
        } else {
            this.error.printStackTrace();
            form.callback.reset();
            Log.logAndShowException("0079 NMS Send Error", this.error);
        }

    }
}
