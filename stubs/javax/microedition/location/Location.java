/*
 * Stand-in for the phone's JSR-179 location API (not served by any registry):
 * javax.microedition.location.Location, one fix delivered by a LocationProvider.
 * Made by the NMEA-file provider of this stand-in: coordinates, speed (m/s) and course
 * (degrees) where the sentences give them (NaN otherwise), and the sentences themselves as
 * the "application/X-jsr179-location-nmea" extra info.
 */
package javax.microedition.location;

public class Location {

    private static final String NMEA_MIME = "application/X-jsr179-location-nmea";

    private final QualifiedCoordinates coordinates;
    private final float speed;
    private final float course;
    private final String nmea;

    /** A null coordinates object makes an invalid location. */
    Location(QualifiedCoordinates coordinates, float speed, float course, String nmea) {
        this.coordinates = coordinates;
        this.speed = speed;
        this.course = course;
        this.nmea = nmea;
    }

    public boolean isValid() {
        return coordinates != null;
    }

    /** Null when the location is invalid. */
    public QualifiedCoordinates getQualifiedCoordinates() {
        return coordinates;
    }

    public float getSpeed() {
        return speed;
    }

    public float getCourse() {
        return course;
    }

    /** The NMEA sentences of the fix (each starting with '$') for the NMEA MIME type, else null. */
    public String getExtraInfo(String mimeType) {
        return NMEA_MIME.equals(mimeType) ? nmea : null;
    }
}
