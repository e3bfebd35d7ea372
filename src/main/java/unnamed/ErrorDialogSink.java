/*
 * Shows each message, including a changed setting key, by starting a LicenseRemoveAction with it.
 */
package unnamed;

final class ErrorDialogSink implements MessageSink {
    /** @see SettingListener */
    public final void onSettingChanged(String key) {
        showMessage(key);
    }

    public final void showMessage(String vresult) {
        (new LicenseRemoveAction(this, vresult)).start();
    }

}
