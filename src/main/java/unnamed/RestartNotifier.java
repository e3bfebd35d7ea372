package unnamed;

final class RestartNotifier implements ChangeListener2 {
    public final void onChange(String key) {
        Dialogs.showAlert(key, "Diese Änderung erfordert einen Neustart!",
                GuiMaster.getCurrentScreen(), true, true);
    }
}
