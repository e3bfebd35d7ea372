package unnamed;

/**
 * Queue of POI work reached through NavContext.getTaskQueue(); PoiManager is the implementation.
 */
public interface TaskQueue {

    /**
     * Opens the add-point dialog; the Runnable is handed on to run when the point is stored.
     */
    void post(Runnable callback);

    /**
     * The merged POI list that the queued work keeps up to date.
     */
    Track getWorker();

    boolean cancel(TrackPoint poi);

    /**
     * Queues the removal of the point.
     */
    void submitLater(TrackPoint poi, Runnable callback);
}
