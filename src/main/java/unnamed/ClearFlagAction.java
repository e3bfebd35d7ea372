/*
 * Background task that calls NmsStore.backupToFile with false and then refreshes the current
 * NmsScreen title.
 */
package unnamed;

final class ClearFlagAction extends BackgroundTask {
    ClearFlagAction(NmsScreen nmsScreen, String title) {
        super(title);
    }

    public final void execute() {
        NmsStore.backupToFile(false);
        NmsScreen.getCurrent().refreshTitle();
    }
}
