package unnamed;

/**
 * A fix read from NMEA data. Unlike other fixes it knows how many satellites were used.
 */
public interface GpsDataSource extends LocationFix {

	/** Number of satellites in use, -1 if unknown. */
	public int getSatelliteCount();
}
