package unnamed;

final class ErrorDialogSink implements MessageSink {
    /**
     * Each message starts a new LicenseRemoveAction with this sink passed to it.
     */
    public final void showMessage(String vresult) {
        (new LicenseRemoveAction(this, vresult)).execute();
    }

}
