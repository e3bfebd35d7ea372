/*
 * Async task that does nothing but refresh the current NmsScreen title.
 */
package unnamed;

final class GoBackAction extends AsyncTask {
    GoBackAction(NmsScreen nmsScreen) {}

    public final void execute() {
        NmsScreen.getCurrent().refreshTitle();
    }
}
