package unnamed;

/**
 *
 *         The class <code>Ellipsoids</code> (static at the moment) provides a
 *         fast way of accessing the predefined geographical reference
 *         ellipsoids. Not meant to be modified.
 */
public final class Ellipsoids {
    /** The Ellipsoids defined by this class */
    private static Ellipsoid[] ellipsoids = {
        new Ellipsoid("WGS-84", 6378137.0, 0.00669438) };

    // "Plain" Constructor is private because of the static implementation design
    private Ellipsoids()  { super();}
    
    /**
     * Get one of the predefined Ellipsoids
     *
     * @param which The Ellipsoid to return
     * @return the requested Ellipsoid, or null if there is none with that index
     */
    public static Ellipsoid getEllipsoid(int which) {
        // Valid indices are 0 to length-1; with the single WGS-84 entry only 0 returns an
        // ellipsoid, any other index gives null.
        if (which< 0||which> ellipsoids.length-1)
            return null;
        else
            return ellipsoids[which];
    }

    /**
     * Get an ellipsoid from the supplied name
     *
     * @param name the name of the ellipsoid 
     * @return the ellipsoid
     */
    public static Ellipsoid getEllipsoidByName(String name) {
        // Only the literal "WGS84" matches, case-insensitively, and it maps to index 0; any other
        // name throws, and a null name throws NullPointerException.
        if (name.equalsIgnoreCase("WGS84")) return getEllipsoid(0);
        else throw new RuntimeException(new StringBuffer().append("Unkown Ellipsoid ").append(name).toString());
    }
}
