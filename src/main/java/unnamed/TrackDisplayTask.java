/*
 * Runs after a map is picked for a found point. execute selects the atlas map covering the point
 * and opens the track there through the search form's parent. finish clears the result list's
 * ticker and then calls onDirectoryChosen or shows the error.
 */
package unnamed;

final class TrackDisplayTask extends BackgroundTask2 {
    private final MapDescriptorBase track;
    private final TrackOpenCallback callback;

    TrackDisplayTask(TrackOpenCallback callback, MapDescriptorBase track) {
        this.callback = callback;
        this.track = track;
    }

    public final void execute() {
        if (track instanceof MapAtlas) {
            MapAtlas atlas = (MapAtlas) track;
            atlas.selectMapAt(TrackOpenCallback.getPoint(callback));
        }
        PlaceSearchForm.getParent(TrackOpenCallback.getOwner(callback)).openTrackAt(track, TrackOpenCallback.getPoint(callback));
    }

    public final void finish() {
        PlaceSearchForm.getResultList(TrackOpenCallback.getOwner(callback)).setTicker(null);

        if (error == null) {
            PlaceSearchForm.getParent(TrackOpenCallback.getOwner(callback)).onDirectoryChosen();
        } else {
            Log.logAndShowException("ERR:", error);
        }
    }
}
