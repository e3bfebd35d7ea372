/*
 * Stand-in for the phone's JSR-179 location API (not served by any registry):
 * javax.microedition.location.QualifiedCoordinates, Coordinates with horizontal and
 * vertical accuracy in metres (NaN when not known).
 */
package javax.microedition.location;

public class QualifiedCoordinates extends Coordinates {

    private final float horizontalAccuracy;
    private final float verticalAccuracy;

    public QualifiedCoordinates(double latitude, double longitude, float altitude,
                                float horizontalAccuracy, float verticalAccuracy) {
        super(latitude, longitude, altitude);
        if (horizontalAccuracy < 0 || verticalAccuracy < 0) {
            throw new IllegalArgumentException("negative accuracy");
        }
        this.horizontalAccuracy = horizontalAccuracy;
        this.verticalAccuracy = verticalAccuracy;
    }

    public float getHorizontalAccuracy() {
        return horizontalAccuracy;
    }

    public float getVerticalAccuracy() {
        return verticalAccuracy;
    }
}
