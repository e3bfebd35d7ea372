package unnamed;

/**
 * A map view that NavBrowser and MapGuiLayer drive: opening and closing maps, the tracks shown on
 * it, following the GPS position and zooming.
 */
public interface RouteScreenView extends MenuScreen {

	/** Opens the map (an atlas or a single map) at the given position; false if nothing changed. */
	boolean addWaypoint(MapDescriptorBase descriptor, Coordinate waypoint);

	/** Closes the map. */
	void clearRoute();

	/** Closes the map and stops the view's timer for good. */
	void reload();

	/** Ends route editing, saving the route if asked. */
	void setLocked(boolean save);

	/** Whether a map is open. */
	boolean isVisible();

	/** Whether no map is open. */
	boolean isOffRoute();

	/** Whether this is the default view that other views return to. */
	boolean isRoot();

	/** The coordinate at the centre of the view. */
	Coordinate getLocation();

	/** The opened document: the atlas or the single map. */
	MapDescriptorBase getWaypoints();

	/** The map that is shown, or null. */
	MapDescriptor getPosition();

	/** Index of the shown map within its atlas. */
	int getCount();

	int getZoomLevel();

	/** Sets the atlas level; a negative value zooms by its magnitude. */
	void setZoom(int level);

	/** Zooms in. */
	void reset();

	/** Zooms out. */
	void waitForCompletion() throws InterruptedException;

	/** Scrolls the view to the location and returns its screen position, or null without a view. */
	int[] getRouteTo(Coordinate location);

	/** Whether the route is being edited. */
	boolean isSaving();

	/** Opens the selected point of interest; true if one was opened. */
	boolean isNavigating();

	/** Whether the last GPS fix lay on the map. */
	boolean hasPosition();

	/** Whether the map follows the GPS position. */
	boolean isTracking();

	void setTracking(boolean tracking);

	/** Shows the track (opening it, or again on a new map). */
	void setTrack(Track track);

	/** Shows the track again and starts editing it (ResultTask, TrackPane.setEditMode). */
	void addTrack(Track track);

	/** Sets the route to navigate along. */
	void removeTrack(Track track);

	/** Follows a GPS fix: moves the map with it and shows whether it lies outside the map. */
	void onTrackEvent(GpsSource source, LocationFix fix);

	/** Scrolls to the point; null scrolls to the origin. */
	void applyOverlay(TrackPoint point, boolean animate);
}
