package unnamed;

import javax.microedition.lcdui.TextField;

/**
 * Async task that runs with result holding an AddressBookForm and copies its selected entries into
 * the controller's NavMessageForm. When at least one entry is selected it builds a read-only
 * address field from the first entry's address, adds the search command and item listener, and
 * sets the message type and the type choice from that entry's flags. The form is refreshed in
 * every case, even when nothing was selected.
 */
final class AddressFieldInitializer extends AsyncTask {
    private final HelpFormCommandListener controller;

    AddressFieldInitializer(HelpFormCommandListener controller) {
        this.controller = controller;
    }

    public final void execute() {
        Object addressBook = this.result;
        // result must be an AddressBookForm, or the cast throws ClassCastException.
        NavMessageForm.setMessages(this.controller.form, ((AddressBookForm)addressBook).getSelectedEntries());
        if(NavMessageForm.getMessages(this.controller.form) != null && NavMessageForm.getMessages(this.controller.form).length != 0) {
            String address;
            if(NavMessageForm.getMessages(this.controller.form).length == 1) {
                address = NavMessageForm.getMessages(this.controller.form)[0].getAddress();
            } else {
                // With several entries only the first address is shown, followed by "...", e.g.
                // entries with addresses a and b give "a...".
                address = (new StringBuffer()).append(NavMessageForm.getMessages(this.controller.form)[0].getAddress()).append("...").toString();
            }

            // 131072 is TextField.UNEDITABLE, so the address can only be changed through the
            // search command.
            NavMessageForm.setAddressField(this.controller.form, new TextField("Adresse:", address, 48, 131072));
            NavMessageForm.getAddressField(this.controller.form).addCommand(NavMessageForm.getSearchCommand());
            NavMessageForm.getAddressField(this.controller.form).setItemCommandListener(NavMessageForm.getItemListener(this.controller.form));
            // Masking with -33 clears the 32 bit of the first entry's flags and keeps the rest,
            // e.g. flags 36 become 4.
            NavMessageForm.setMessageType(this.controller.form, (short)(NavMessageForm.getMessages(this.controller.form)[0].getFlags() & -33));
            // The checks run in the order flag16, flag8, flag4, so an entry with several of them
            // gets the index of the first one found; none of them gives index 0.
            if(NavMessageForm.getMessages(this.controller.form)[0].isFlag16()) {
                NavMessageForm.getNmsTypeGroup(this.controller.form).setSelectedIndex(2, true);
            } else if(NavMessageForm.getMessages(this.controller.form)[0].isFlag8()) {
                NavMessageForm.getNmsTypeGroup(this.controller.form).setSelectedIndex(1, true);
            } else if(NavMessageForm.getMessages(this.controller.form)[0].isFlag4()) {
                NavMessageForm.getNmsTypeGroup(this.controller.form).setSelectedIndex(3, true);
            } else {
                NavMessageForm.getNmsTypeGroup(this.controller.form).setSelectedIndex(0, true);
            }
        }

        NavMessageForm.getInstance().refresh();
    }
}
