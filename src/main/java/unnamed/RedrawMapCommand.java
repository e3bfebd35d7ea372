package unnamed;

/**
 * Return path of the message editor opened for a new address book entry: leaving it shows the
 * address book again, reloaded.
 */
final class RedrawMapCommand extends AsyncTask {
    private final AddressBookForm form;

    RedrawMapCommand(AddressBookForm form) {
        this.form = form;
    }

    public final void execute() {
        form.show();
    }
}
