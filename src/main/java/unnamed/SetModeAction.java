/*
 * Background task that opens group 2 in the shared PropertyViewer instance.
 */
package unnamed;

final class SetModeAction extends BackgroundTask {
    SetModeAction(TrackListScreen trackListScreen, String title) {
        super(title);
    }

    public final void execute() {
        PropertyViewer.getInstance().openGroup(2);
    }
}
