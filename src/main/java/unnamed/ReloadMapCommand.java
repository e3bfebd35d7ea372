package unnamed;

/**
 * Return path of the message editor opened on an address book entry: leaving it reloads the
 * address book (after 1000 ms), so a changed entry is shown as saved.
 */
final class ReloadMapCommand extends AsyncTask {
    private final AddressBookForm form;

    ReloadMapCommand(AddressBookForm form) {
        this.form = form;
    }

    public final void execute() {
        AddressBookForm.refreshView(form, true, 0);
    }
}
