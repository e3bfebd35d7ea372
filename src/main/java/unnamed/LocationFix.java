package unnamed;

/**
 * <p>Title: LocationFix</p>
 * <p>Description: Kapselt alle Parameter die die Position in der Repraesentation betreffen.</p>
 *
 */

public abstract interface LocationFix {
    /** Gibt die Koordinate zum Fix zurueck. */
    public abstract Coordinate getPosition();

    public abstract float getAccuracy();
    public abstract boolean hasFix();
    public abstract float getHeading();
    public abstract float getSpeed();
    public abstract int getSatellites();
    public abstract int getFixQuality();

}
