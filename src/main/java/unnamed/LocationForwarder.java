package unnamed;

/**
 * LocationForwarder
 * Forwards the location fixes of the GpsSource to the StatisticsManager.
 */
public final class LocationForwarder implements FixListener {

	/**
	 * The argument is not kept. Fixes go through getInstance, so after clearInstance they reach
	 * the new manager.
	 */
	public LocationForwarder(StatisticsManager pObject) {
		super();
	}

	/**
	 * Forwards {@link LocationFix} updates from the original GpsSource,
    * using the same thread.
	 */
	public final void onFixUpdated(GpsSource source, LocationFix pLocationData) {
		// Null fixes stop here, so only refresh ever passes null into the manager.
		if (pLocationData != null) { // if you does not have a location for a moment
   		LocationListener2 listener = (LocationListener2) StatisticsManager.getInstance();
   		listener.onLocation(pLocationData);
      }
	}

	/** Returns the numeric id of this listener */
	public final int getId() {
		// Always the same id, 0.
		return 0;
	}
}
