package unnamed;

/**
 *
 * <p>Title: Ellipsoid</p>
 *
 * <p>Description: Container fuer die Werte zur Berechnung des Datums </p>
 *
 *
 */
public final class Ellipsoid {

    public double semiMajorAxis = 6378137.000;
    public double eccentricitySquared = 0.00669438;

    public Ellipsoid(String name, double a, double eSquared) {
    }

    public final String toString() {
        return null;
    }
}
