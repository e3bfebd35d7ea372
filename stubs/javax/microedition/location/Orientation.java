/*
 * Stand-in for the phone's JSR-179 location API (not served by any registry):
 * javax.microedition.location.Orientation, a terminal's compass azimuth, pitch and roll.
 * Only the constructor and isOrientationMagnetic, which the program calls.
 */
package javax.microedition.location;

public class Orientation {

    private final float azimuth;
    private final boolean magnetic;
    private final float pitch;
    private final float roll;

    /** azimuth in degrees clockwise from north; magnetic: relative to magnetic instead of true north. */
    public Orientation(float azimuth, boolean isMagnetic, float pitch, float roll) {
        this.azimuth = azimuth;
        this.magnetic = isMagnetic;
        this.pitch = pitch;
        this.roll = roll;
    }

    public boolean isOrientationMagnetic() {
        return magnetic;
    }
}
