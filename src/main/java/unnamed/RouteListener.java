package unnamed;

/**
 * Keeps the FixListeners of a location source: a route (or any other listener) is added to get
 * the next fixes and removed to stop them. GpsSource is the implementation; NavBrowser hands it
 * out through getTrackerListener().
 */
public interface RouteListener {

    /** Registers the listener for the coming fixes. */
    public abstract void onRouteAdded(FixListener route);

    /** Unregisters the listener; no further fixes are passed to it. */
    public abstract void onRouteRemoved(FixListener route);
}
