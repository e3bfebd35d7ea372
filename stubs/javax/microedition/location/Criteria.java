/*
 * Stand-in for the phone's JSR-179 location API (not served by any registry):
 * javax.microedition.location.Criteria, the wishes passed to LocationProvider.getInstance.
 * Only the setters the program calls. The NMEA-file provider of this stand-in is free,
 * reports speed, course and altitude, so it meets any of these wishes.
 */
package javax.microedition.location;

public class Criteria {

    private boolean costAllowed = true;
    private boolean speedAndCourseRequired;
    private boolean altitudeRequired;
    private int preferredPowerConsumption;

    public Criteria() {
    }

    public void setCostAllowed(boolean costAllowed) {
        this.costAllowed = costAllowed;
    }

    public void setSpeedAndCourseRequired(boolean speedAndCourseRequired) {
        this.speedAndCourseRequired = speedAndCourseRequired;
    }

    public void setAltitudeRequired(boolean altitudeRequired) {
        this.altitudeRequired = altitudeRequired;
    }

    /** 0 no requirement, 1 low, 2 medium, 3 high. */
    public void setPreferredPowerConsumption(int level) {
        this.preferredPowerConsumption = level;
    }
}
