/*
 * Async task whose only work is refreshing the current NmsScreen's title.
 */
package unnamed;

final class CloseInfoAction extends AsyncTask {
    CloseInfoAction(NmsScreen nmsScreen) {}

    public final void execute() {
        NmsScreen.getCurrent().refreshTitle();
    }
}
