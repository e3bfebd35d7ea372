/*
 * Background task that stops the track on the given TrackListScreen; after the base class's
 * finish, finish closes the parent screen.
 */
package unnamed;

final class TrackNavigateAction extends BackgroundTask {
    private final TrackListScreen parentScreen;
    private final TrackListScreen track;

    TrackNavigateAction(TrackListScreen track, String title, TrackListScreen parentScreen) {
        super(title);
        this.track = track;
        this.parentScreen = parentScreen;
    }

    public final void execute() {
        this.track.stopTrack();
    }

    public final void finish() {
        super.finish();
        this.parentScreen.close();
    }
}
