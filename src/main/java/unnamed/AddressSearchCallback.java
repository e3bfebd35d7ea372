/*
 * Carries the result of an address-book pick back into the compose form: reset stores the screen's
 * selection on the form and fills the matching input, then rebuilds and shows the shared
 * ComposeForm instance. One selected entry sets the type choice, the number or address field and
 * the transport bits; several entries fill a checkbox list instead.
 */
package unnamed;

 final class AddressSearchCallback extends ObjectHolder {

    private final AddressSearchListener listener;

    AddressSearchCallback(AddressSearchListener listener) {
        this.listener = listener;
    }

    public final void reset() {
        // The holder's value must be an AddressBookScreen when reset runs, or the cast throws.
        AddressBookScreen scr = (AddressBookScreen) super.value;

        listener.form.addresses = scr.getSelected();
        if (listener.form.addresses != null) {
            KeyValue entry;

            if (listener.form.addresses.size() == 1) {
                if ((entry = (KeyValue) listener.form.addresses.elementAt(0)).hasDot()) {
                    listener.form.typeChoice.setSelectedIndex(1, true);
                    listener.form.addressField.setString(entry.value);
                    listener.form.flags &= ~1;
                    listener.form.flags |= 2;
                } else {
                    listener.form.typeChoice.setSelectedIndex(0, true);
                    // A leading '+' becomes the prefix "00", e.g. "+4312" is stored as "004312".
                    if (entry.value.startsWith("+")) {
                        listener.form.numberField.setString("00" + entry.value.substring(1));
                    } else {
                        listener.form.numberField.setString(entry.value);
                    }
                    listener.form.flags &= ~2;
                    listener.form.flags |= 1;
                }
            } else if (listener.form.addresses.size() > 1) {
                listener.form.addressChoice.deleteAll();
                int i;
                int len = listener.form.addresses.size();

                for (i = 0; i < len; i++) {
                    entry = (KeyValue) listener.form.addresses.elementAt(i);
                    listener.form.addressChoice.append(entry.key, null);
                    // Every appended entry is checked, so all picked contacts start selected.
                    listener.form.addressChoice.setSelectedIndex(i, true);
                }
            }
        }
        ComposeForm.instance.refresh();
    }
}
