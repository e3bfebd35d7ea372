/*
 * Holds a track's limits and items. The north and south limits start at fixed corners near the
 * poles and the date line.
 */
package unnamed;

import java.util.Vector;

public final class GeoBounds {
    int counter = 0;
    public TrackPoint northLimit = null;
    public TrackPoint southLimit = null;
    PropertyTable view = null;
    public Vector items = new Vector();

    /**
     * The track argument is not used.
     */
    GeoBounds(Track track) {
        this.northLimit = new TrackPoint(new Coordinate("89:00:00", "179:00:00"), null, null);
        this.southLimit = new TrackPoint(new Coordinate("-89:00:00", "-179:00:00"), null, null);
    }
}
