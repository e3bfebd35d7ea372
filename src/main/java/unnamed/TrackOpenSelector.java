/*
 * Track file chooser that starts a Context task with the chosen file name and an open-track
 * failure message, and on closing shows nextScreen. trackIndex, parent and nextScreen are kept in
 * package fields.
 */
package unnamed;

final class TrackOpenSelector extends TrackSelectScreen {
    final int trackIndex;
    final TrackListScreen nextScreen;
    final TrackListScreen parent;

    TrackOpenSelector(TrackListScreen parent, String path, int trackIndex, TrackListScreen nextScreen) {
        super(path);
        this.parent = parent;
        this.trackIndex = trackIndex;
        this.nextScreen = nextScreen;
    }

    public final void onFileSelected(String fileName) {
        (new Context(this, "0094 Open track failed!", fileName)).start();
    }

    public final void onClose() {
        DisplayManager.getDisplayCanvas().show(this.nextScreen);
    }
}
