package unnamed;

/**
 * The map renderer as seen by the rest of the app (NavContext.getRenderer): the map position, the
 * open map, tracking (navigation) mode and the screen position of a coordinate.
 */
public interface NavState {

	/** Repaints the map. */
	void reset2();

	/** The coordinate at the centre of the view, or the last known one. */
	Coordinate getLocation();

	/** The map that is shown, or null. */
	MapDescriptor getPosition();

	boolean isTracking();

	void setTracking(boolean tracking);

	/** Screen position of the location, or null while there is no view. */
	int[] getRouteTo(Coordinate location);
}
