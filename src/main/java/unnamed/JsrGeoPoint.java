/*
 * A Coordinate whose position is held in a JSR 179 Coordinates object, with every getter and
 * setter forwarding to it. Both constructors set delegate to this object. Distance and bearing use
 * the Coordinates methods, so the other point must also be a JsrGeoPoint.
 */
package unnamed;

import javax.microedition.location.Coordinates;

/**
 * <p>Title: JsrGeoPoint</p>
 * <p>Description: Implementation of the Coordinate class using JSR 179 location api.
 * </p>
 */

public class JsrGeoPoint extends Coordinate {

    /**
     * Holds latitude, longitude and altitude; the no-argument constructor starts at 0, 0 with
     * altitude -1.
     */
    private Coordinates coordinates = null;

    public JsrGeoPoint() {
        coordinates = new Coordinates(0, 0, -1);
        delegate = this;
    }
    public JsrGeoPoint(Coordinates coords) {
        this.coordinates = coords;
        delegate = this;
    }

    public final float getAltitude() {
        float f = coordinates.getAltitude();
        // An unknown altitude (NaN) is reported as 0.
        if (Float.isNaN(f))
            return 0.0f;
        else
            return f;
    }
    public final double getLatitude() {
        return coordinates.getLatitude();
    }
    public final double getLongitude() {
        return coordinates.getLongitude();
    }
    public final void setAltitude(float altitude) {
        coordinates.setAltitude(altitude);
    }
    public final void setLatitude(double latitude) {
        // NaN or out-of-range values throw IllegalArgumentException; accepted values are narrowed
        // to float before they are stored.
        if (!Double.isNaN(latitude) && latitude >= -90.0 && latitude <= 90.0) {
            coordinates.setLatitude((float)latitude);
        } else {
            throw new IllegalArgumentException(PathUtil.interleave("0052 Invalid latitude: @", new String[] {"" + latitude}));
        }
    }
    public final void setLongitude(double longitude) {
        if (!Double.isNaN(longitude) && longitude >= -180.0 && longitude <= 180.0) {
            coordinates.setLongitude((float)longitude);
        } else {
            throw new IllegalArgumentException(PathUtil.interleave("0053 Invalid longitude: @", new String[] {"" + longitude}));
        }
    }

    public final boolean isDefined() {
        // A latitude within 0.1 degrees of the equator, such as 0.05, counts as not defined.
        if (coordinates.getLatitude() > 0.1 || coordinates.getLatitude() < -0.1) {
            //"echte" koordinaten sollten bei links o. rechts nicht knapp 0 sein
            return true;
        }else
            return false;
    }
    public final double greatCircleDistance(Coordinate with) {
        // The cast makes any other Coordinate subclass raise ClassCastException; the JSR 179
        // distance is in metres.
        JsrGeoPoint wcoord = (JsrGeoPoint)with;
        return coordinates.distance(wcoord.coordinates);
    }
    public final double distanceTo(Coordinate other) {
        JsrGeoPoint wcoord = (JsrGeoPoint)other;
        return distanceWithAltitude(coordinates.distance(wcoord.coordinates), other);
    }
    public final float bearingTo(Coordinate with) {
        JsrGeoPoint wcoord = (JsrGeoPoint)with;
        // The JSR 179 azimuth is in degrees from north.
        return coordinates.azimuthTo(wcoord.coordinates);
    }
    /**
     * Built through the setters, so the copy passes the same range checks; a NaN altitude is
     * copied as 0 via getAltitude.
     */
    public final Coordinate copy() {
        JsrGeoPoint copy = new JsrGeoPoint();
        copy.setLatitude(coordinates.getLatitude());
        copy.setLongitude(coordinates.getLongitude());
        copy.setAltitude(this.getAltitude());
        return copy;
    }
}
