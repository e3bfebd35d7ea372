package unnamed;

/**
 * Older base of the NMEA sentences GpggaSentence and GprmcSentence (NmeaSentence is the newer
 * one). A sentence is a location reading in itself; setLabel parses one comma-separated field.
 */
public abstract class Waypoint implements LocationReading {

	protected Coordinate2 position = new Coordinate2(0.0, 0.0, -1f);

	/** Fix quality. -1: none, 0: invalid, 1: estimate, 2: gps, 3: dgps */
	protected int heading = -1;

	/** Satellite count, -1 if unknown */
	protected int level = -1;

	/** Horizontal dilution of precision, -1 if unknown */
	protected float altitude = -1f;

	/** Speed over ground as sent, -1 if unknown */
	protected float accuracy = -1f;

	/** Track angle in degrees, -1 if unknown */
	protected float distance = -1f;

	public abstract String getLabel();

	public abstract void setLabel(int field, String value);

	public abstract Waypoint copy();

	/**
	 * Takes over what the other sentence knows; its unknown markers (-1 or an undefined position)
	 * keep the values here.
	 */
	public final void merge(Waypoint other) {
		if (other.position.isDefined()) {
			position.setLatitude(other.position.getLatitude());
			position.setLongitude(other.position.getLongitude());
		}
		if (other.position.getAltitude() != -1) {
			position.setAltitude(other.position.getAltitude());
		}
		heading = other.heading >= 0 ? other.heading : heading;
		level = other.level >= 0 ? other.level : level;
		altitude = other.altitude > -1f ? other.altitude : altitude;
		accuracy = other.accuracy > -1f ? other.accuracy : accuracy;
		distance = other.distance > -1f ? other.distance : distance;
	}

	public final Coordinate2 getPosition() {
		return position;
	}

	public final float getAltitude() {
		return position.getAltitude();
	}

	/**
	 * True if latitude or longitude is more than 0.1 away from zero, as the initial position is
	 * (0,0).
	 */
	public final boolean isValid() {
		double x = position.getLatitude();
		double y = position.getLongitude();
		return x > 0.1 || y > 0.1 || x < -0.1 || y < -0.1;
	}

	public final float getSpeed() {
		return accuracy;
	}

	/** Returns the fix quality (see heading). */
	public final int getHeading() {
		return heading;
	}

	public final int getLevel() {
		return level;
	}

	public final int getSatellites() {
		return level;
	}

	/** Returns the horizontal dilution of precision. */
	public final float getPrecision() {
		return altitude;
	}

	public String toString() {
		return getLabel() + " loc(" + position + ") Qy(" + heading + ") Pr(" + altitude + ") Sat(" + level + ")";
	}

	/**
	 * @param coor a coordinate such as "4807.038"
	 * @param dot the number of leading degree digits
	 */
	public static final float parseCoordinate(String coor, int dot) {
		// Example: "4807.038" with dot 2 gives 48 + 7.038/60 = 48.1173.
		return Integer.parseInt(coor.substring(0, dot)) + Float.parseFloat(coor.substring(dot)) / 60;
	}

	/**
	 * N and E keep the value, S and W negate it; any other character throws.
	 */
	public static final float applyHemisphere(float value, char dir) {
		if (dir == 'N' || dir == 'E') {
			return value;
		} else if (dir == 'S' || dir == 'W') {
			return -value;
		}
		throw new IllegalArgumentException(TextTools.format("0084 Invalid direction character: '@'", new String[] { "" + dir }));
	}
}
