/*
 * On any setting change, shows an alert over the current screen with the key and a restart-needed
 * message.
 */
package unnamed;

final class RestartNotifier implements SettingListener {
    public final void onSettingChanged(String key) {
        Dialogs.showAlert(key, "Diese Änderung erfordert einen Neustart!",
                GuiMaster.getCurrentScreen(), true, true);
    }
}
