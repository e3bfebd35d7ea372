/*
 * Background task that adds one point, entered in a CoordinateDialog with an optional description,
 * to a track on a TrackListScreen. When hasOpenTrack is true it only shows an alert. Without a
 * current track it first asks for a name, builds a new Track holding the point, saves it only for
 * a non-empty name, opens it on the screen and closes the parent screen. With a current track the
 * point is appended to that track.
 */
package unnamed;

final class AddPointAction extends BackgroundTask {
    private final TrackListScreen parentScreen;
    private final TrackListScreen track;

    AddPointAction(TrackListScreen track, String title, TrackListScreen parentScreen) {
        super(title);
        this.track = track;
        this.parentScreen = parentScreen;
    }

    public final void execute() {
        if(this.track.hasOpenTrack()) {
            Alerts.showAlert("Punkt hinzuf\u00fcgen", "0121 This operation is on an existing Track not possible!");
        } else {
            Coordinate2 settings = this.track.getTrackSettings();
            String[] entries;
            if(this.track.getCurrentTrack() == null) {
                // A null name ends the task with nothing created; an empty string still continues,
                // giving a track that is opened but never saved.
                String name = TrackListScreen.askTrackName(this.track, "Neuer Track", "Name (Wenn leer, wird der Punkt nicht gespeichert", "");
                if(name == null) {
                    return;
                }

                CoordinateDialog dialog;
                (dialog = new CoordinateDialog("Punkt hinzuf\u00fcgen", settings, 1)).addEntry2("Beschreibung", null, 99, 0);
                dialog.getResult();
                // When getResult3 is null there is no coordinate to store, so the task stops
                // without changing any track.
                if(dialog.getResult3() == null) {
                    return;
                }

                String description = null;
                // Only a non-empty first entry becomes the description; otherwise the point is
                // stored with a null description.
                if((entries = dialog.getEntries()).length > 0 && entries[0].length() > 0) {
                    description = entries[0];
                }

                Track newTrack;
                (newTrack = new Track(false, name)).addPoint(new Coordinate(dialog.getResult3().getLatitude(), dialog.getResult3().getLongitude(), dialog.getResult3().getAltitude()), description);
                // An empty name skips save, as the name prompt says: the point is then not kept.
                if(name.length() > 0) {
                    newTrack.save(4);
                }

                // The waiting state is shown before the new track is opened, and the parent screen
                // is closed last.
                this.track.showWaiting();
                this.track.openTrack(newTrack);
                this.parentScreen.close();
            } else {
                CoordinateDialog dialog;
                (dialog = new CoordinateDialog("Punkt hinzuf\u00fcgen", settings, 1)).addEntry2("Beschreibung", null, 99, 0);
                dialog.getResult();
                if(dialog.getResult3() == null) {
                    return;
                }

                String description = null;
                if((entries = dialog.getEntries()).length > 0 && entries[0].length() > 0) {
                    description = entries[0];
                }

                // The same dialog steps as above run here, but the point goes into the existing
                // track and no screen is closed.
                this.track.getCurrentTrack().addPoint(new Coordinate(dialog.getResult3().getLatitude(), dialog.getResult3().getLongitude(), dialog.getResult3().getAltitude()), description);
            }
        }
    }
}
