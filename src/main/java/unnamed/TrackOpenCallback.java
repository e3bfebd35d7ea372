/*
 * Receives the map chosen for a found point. A non-null map shows the waiting state and starts
 * TrackDisplayTask; null returns to the search form. The static getters let TrackDisplayTask read
 * the point and the owning form.
 */
package unnamed;

final class TrackOpenCallback extends MapSelectionList {
    private final Coordinate point;
    private final PlaceSearchForm owner;

    TrackOpenCallback(PlaceSearchForm form, Coordinate geopoint) {
        this.owner = form;
        this.point = geopoint;
    }

    public final void onSelected(MapDescriptorBase track) {
        if (track != null) {
            PlaceSearchForm.getParent(owner).showSearching();
            TaskExecutor.execute(new TrackDisplayTask(this, track));
        } else {
            PlaceSearchForm.getParent(owner).showThisForm();
        }
    }

    static Coordinate getPoint(TrackOpenCallback callback) {
        return callback.point;
    }

    static PlaceSearchForm getOwner(TrackOpenCallback callback) {
        return callback.owner;
    }
}
