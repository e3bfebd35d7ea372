/*
 * Loads in the background the routes for a point against the owner's current track, then refreshes
 * the callback's list or shows the error.
 */
package unnamed;

final class TrackOpenTask2 extends BackgroundTask2 {
    private final MapSelectionList callback;
    private final Coordinate point;
    private final PlaceSearchForm owner;

    TrackOpenTask2(PlaceSearchForm owner, MapSelectionList callback, Coordinate point) {
        this.owner = owner;
        this.callback = callback;
        this.point = point;
    }

    public final void execute() {
        callback.loadRoutes(point, owner.getTrack());
    }

    public final void finish() {
        if (error == null) {
            callback.refreshList();
        } else {
            Log.logAndShowException("0096 Open track failed!", error);
        }
    }
}
