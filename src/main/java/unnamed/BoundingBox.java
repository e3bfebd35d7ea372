package unnamed;

/**
 * This class represents a Bounding Box given by two corner points,
 * together with a list of points.
 */
public final class BoundingBox {

    /**
     * Stores the index of this bounding box
     */
    int index = 0;


    /**
     * first corner point
     */
    TrackPoint minCorner = null;


    /**
     * second corner point
     */
    TrackPoint maxCorner = null;


    /**
     * PropertyMap belonging to the Bounding Box
     */
    PropertyMap bounds = null;

    /**
     * List of the points that this BoundingBox represents
     */
    public Route2 points = new Route2();

    /**
     * A fallback list of points
     */
    public Route2 fallbackPoints = null;


    /**
     * Constructor
     * Initializes a bounding box with fixed start corners.
     *
     * @param tour        not used
     * @param startoffset the index of this BoundingBox
     */
    BoundingBox(Track tour, int startoffset) {
        // The corners start at fixed values of ±89 and ±179 rather than null, so hashCode uses the
        // corner product from the start. The tour argument is unused.
        minCorner = new TrackPoint(new Coordinate("-89:00:00", "179:00:00"), null, null);
        maxCorner = new TrackPoint(new Coordinate("89:00:00", "-179:00:00"), null, null);
        // store our index
        this.index = startoffset;
    }


    /**
     * returns a hashcode depending on the corners of the Bounding Box,
     * or on the point list if a corner is missing.
     *
     * @return hashcode for this box.
     */
    public final int hashCode() {
        if ((minCorner != null) && (maxCorner != null)) {
            // The product of four values is cast to int. With the starting corners it is
            // 89*179*89*179 = 253796761, positive because two of the factors are negative.
            return (int) ((minCorner.getLatitude() * minCorner.getLongitude() * maxCorner.getLatitude() * maxCorner.getLongitude()));
        }
        // The point count is used only when a corner has been set to null.
        return points.size;
    }
}
