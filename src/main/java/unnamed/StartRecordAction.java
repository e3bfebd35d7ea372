/*
 * Background task that asks for a track name, offering a timestamp name as default, and creates a
 * track with the recording interval settings; finish then closes the parent screen.
 */
package unnamed;

final class StartRecordAction extends BackgroundTask {
    private final TrackListScreen parentScreen;
    private final TrackListScreen track;

    StartRecordAction(TrackListScreen track, String title, TrackListScreen parentScreen) {
        super(title);
        this.track = track;
        this.parentScreen = parentScreen;
    }

    public final void execute() {
        String name;
        // A null name means no track is created.
        if((name = TrackListScreen.askTrackName(this.track, "Start Track", "Name", TrackListScreen.timestampName(this.track))) == null) {
            return;
        }
        // The seconds setting becomes milliseconds, e.g. 5 gives 5000; the meters setting is
        // passed unchanged.
        this.track.createTrack(name, null, PropertyManager.getInstance().getPropertyInt2("record intervall seconds") * 1000, PropertyManager.getInstance().getPropertyInt2("record intervall meters"));
    }

    public final void finish() {
        super.finish();
        this.parentScreen.close();
    }
}
