package unnamed;

import javax.microedition.location.Location;
import javax.microedition.location.QualifiedCoordinates;

/**
 * State of the older JSR-179 location path (LocationUpdateListener, LocationUpdater): the last
 * reading, the count of updates in a row without one, and the parser for the NMEA sentences that
 * a location may carry.
 */
final class LocationSource {
	LocationReading lastFix = null;
	int missedFixes = 0;
	final NmeaParser sentenceParser = new NmeaParser();

	/**
	 * Returns null when the location has no coordinates.
	 */
	LocationReading toFix(Location location) {
		QualifiedCoordinates coords = location.getQualifiedCoordinates();
		if (coords == null) {
			return null;
		}
		return new StaticLocationFix(this, coords.getAltitude(),
				new Coordinate2(coords.getLatitude(), coords.getLongitude(), coords.getAltitude()), location.getSpeed());
	}

	/**
	 * Copies the position and a positive speed of the reading into the parsed sentence and returns
	 * the sentence, so its satellites and quality are kept.
	 */
	static LocationReading applyWaypoint(LocationSource source, LocationReading fix, Waypoint waypoint) {
		Coordinate2 position = fix.getPosition();
		waypoint.position.setLatitude(position.getLatitude());
		waypoint.position.setLongitude(position.getLongitude());
		waypoint.position.setAltitude(fix.getAltitude());
		float speed = fix.getSpeed();
		if (!Float.isNaN(speed) && speed > 0.0F) {
			waypoint.accuracy = speed;
		}
		return waypoint;
	}

	/**
	 * The reading as a fix for the GpsSource listeners: position, speed and satellite count.
	 * Null stays null.
	 */
	static LocationFix asFix(LocationReading reading) {
		if (reading == null) {
			return null;
		}
		Coordinate2 position = reading.getPosition();
		RmcSentence fix = new RmcSentence();
		fix.setLocation(new Coordinate(position.getLatitude(), position.getLongitude(), reading.getAltitude()));
		fix.setSpeed(reading.getSpeed());
		fix.satellites = reading.getSatellites();
		return fix;
	}
}
