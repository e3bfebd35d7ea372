/*
 * Async task that just refreshes the title of the current NmsScreen.
 */
package unnamed;

final class CloseMenuAction extends AsyncTask {
    CloseMenuAction(NmsScreen nmsScreen) {}

    public final void execute() {
        NmsScreen.getCurrent().refreshTitle();
    }
}
