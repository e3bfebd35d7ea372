/*
 * Background task that calls NmsStore.deleteRecords with 0 and 0, then refreshes the current
 * NmsScreen title.
 */
package unnamed;

final class ResetSettingsAction extends BackgroundTask {
    ResetSettingsAction(NmsScreen nmsScreen, String title) {
        super(title);
    }

    public final void execute() {
        NmsStore.deleteRecords(0, 0);
        NmsScreen.getCurrent().refreshTitle();
    }
}
