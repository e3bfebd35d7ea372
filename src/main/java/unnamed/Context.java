package unnamed;

/**
 * Opens the track file chosen in a TrackOpenSelector: the file is read in the background, then the
 * map for it is chosen through a TrackLoadCallback, which opens that map with the track. Failures
 * are shown with the given message.
 */
final class Context extends BackgroundTask {

    final TrackOpenSelector trackSelector;

    private final String fileName;

    private Track track;

    Context(TrackOpenSelector trackSelector, String failureMessage, String fileName) {
        super(failureMessage);
        this.trackSelector = trackSelector;
        this.fileName = fileName;
    }

    public final void execute() {
        track = new Track(false, fileName, false);
    }

    /** With the track read, the map choice starts at the map and position the list knows. */
    public final void finish() {
        if (error == null && track != null && track.getTotalCount() > 0) {
            TrackListScreen parent = trackSelector.parent;
            new TrackLoadCallback(this, parent.getTrackSettings(), parent.getTrackInfo(), track).show();
        } else {
            super.finish();
        }
    }
}
