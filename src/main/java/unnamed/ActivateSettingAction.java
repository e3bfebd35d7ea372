/*
 * Background task whose run step calls NmsStore.backupToFile with true; the title is handed to
 * BackgroundTask.
 */
package unnamed;

final class ActivateSettingAction extends BackgroundTask {
    ActivateSettingAction(NmsScreen nmsScreen, String title) {
        super(title);
    }

    public final void execute() {
        NmsStore.backupToFile(true);
    }
}
