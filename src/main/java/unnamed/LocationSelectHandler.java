package unnamed;

/**
 * Map selection list that hands the chosen map and the stored target to the current
 * LocationSearchForm. A non-null choice shows the waiting state, calls handleResult, then queues a
 * ShowScreenTask on TaskExecutor; a null choice shows the search form again without handling
 * anything.
 */
final class LocationSelectHandler extends MapSelectList {
    private final Coordinate2 target;

    LocationSelectHandler(LocationSearchForm form, Coordinate2 position, MapDescriptorBase descriptor, Coordinate2 target) {
        super(position, descriptor);
        this.target = target;
    }

    public final void onMapSelected(MapDescriptorBase selected) {
        if(selected != null) {
            LocationSearchForm.getCurrentInstance().showWaiting();
            LocationSearchForm.getCurrentInstance().handleResult(selected, this.target);
            TaskExecutor.execute(new ShowScreenTask(this));
        } else {
            LocationSearchForm.getCurrentInstance().show();
        }
    }
}
