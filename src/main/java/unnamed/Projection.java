/*
 * Base for map projections. A subclass supplies forward and inverse between latitude/longitude and
 * a planar system. The methods here scale that plane linearly onto pixels between two control
 * points of the current grid, points[0] and points[2]. computeBounds must run after grid is set
 * and before toPixel or toGeoPoint, since both read the bounds it stores. create picks the
 * subclass from the first token of a projection string.
 */
package unnamed;

public abstract class Projection {
    public Grid[] grids;
    public Grid grid;
    private double minX;
    private double minY;
    private double maxX;
    private double maxY;

    public Projection(Grid[] grids) {
        this.grids = grids;
        // With a null or empty array, grid stays null, yet computeBounds, toPixel and toGeoPoint
        // all need a non-null grid.
        if (this.grids != null && this.grids.length > 0) {
            this.grid = this.grids[0];
        }
    }

    protected Projection() {
    }

    protected final void computeBounds() {
        ControlPoint ul = this.grid.points[0];
        ControlPoint lr = this.grid.points[2];
        double[] tmp = forward(ul.latLon.getLatitude(), ul.latLon.getLongitude());
        this.minX = tmp[0];
        this.minY = tmp[1];
        tmp = forward(lr.latLon.getLatitude(), lr.latLon.getLongitude());
        this.maxX = tmp[0];
        this.maxY = tmp[1];
    }

    protected static int roundToInt(double value) {
        int i = (int) value;
        // Rounds half up for non-negative values, e.g. 2.5 gives 3; for negative values the
        // fraction is negative, so -2.7 gives -2.
        return value - i >= 0.5 ? i + 1 : i;
    }

    public int[] toPixel(Coordinate gPoint) {
        return toPixel(gPoint, null);
    }

    public int[] toPixel(Coordinate gPoint, int[] array) {
        double[] p = forward(gPoint.getLatitude(), gPoint.getLongitude());
        double x = p[0];
        double y = p[1];
        ControlPoint ul = this.grid.points[0];
        ControlPoint lr = this.grid.points[2];
        // Linear interpolation: with minX 0, maxX 1000, ul.gridX 0 and lr.gridX 500, a planar x of
        // 250 maps to pixel 125.
        x = (double) ul.gridX + ((x - this.minX) / (this.maxX - this.minX) * (double) (lr.gridX - ul.gridX));
        y = (double) ul.gridY + ((y - this.minY) / (this.maxY - this.minY) * (double) (lr.gridY - ul.gridY));
        if (array == null) {
            array = new int[] {roundToInt(x), roundToInt(y)};
        } else {
            array[0] = roundToInt(x);
            array[1] = roundToInt(y);
        }
        return array;
    }

    /**
     * Converts a Coordinate to image (pixel) coordinates.
     * This implementation ignores the zoom factor.
     * 
     * @param gPoint geo-coordinate
     * @param array an array where to store result values (may be null to allow automatic instantion)
     * @param zoomFactor zoom factor
     * @return coordinate converted to two integers representing x/y position on the screen/image.
     */
    public int[] toPixel(Coordinate gPoint, int[] array, int zoomFactor) {
        return toPixel(gPoint, array);
    }

    public Coordinate toGeoPoint(int x, int y) {
        ControlPoint ul = this.grid.points[0];
        ControlPoint lr = this.grid.points[2];
        // Runs the interpolation in reverse to get planar values, which inverse then turns into
        // latitude and longitude.
        double[] latlon = inverse(this.minX + (double) (x - ul.gridX) / (double) (lr.gridX - ul.gridX) * (this.maxX - this.minX),
                this.minY + (double) (y - ul.gridY) / (double) (lr.gridY - ul.gridY) * (this.maxY - this.minY));

        return new Coordinate(latlon[0], latlon[1], 0f);
    }

    protected abstract double[] forward(double latitude, double longitude);

    protected abstract double[] inverse(double x, double y);

    public static Projection create(String projstring, Grid[] grids) throws Exception {
        Projection proj = null;
        if (projstring == null || projstring.length() == 0) {
            // A missing or empty string falls back to GridConverter with no tokens.
            proj = new GridConverter(null, grids);
        } else {
        	String[] tokens = PathUtil.split(projstring, ',', 'c');
            if (tokens.length <= 0) {
                throw new Exception("Invalid Parameterstring detected: " + projstring);
            }
            // The first token picks the projection, ignoring case; the subclasses that take
            // parameters get the whole token array.
            if (tokens[0].equalsIgnoreCase("UTM"))
                proj = new GridConverter(tokens, grids);
            else if (tokens[0].equalsIgnoreCase("CH1903"))
                proj = new SwissGridProjection(grids);
            else if (tokens[0].equalsIgnoreCase("LEGACY"))
                proj = new NearestZoneProjection(grids);
            else if (tokens[0].equalsIgnoreCase("POLY"))
                proj = new PolynomialProjection(tokens, grids);
            else if (tokens[0].equalsIgnoreCase("GEO"))
                proj = new TileProjection(tokens, grids);
            else if (tokens[0].equalsIgnoreCase("OSM"))
                proj = new OsmProjection(tokens, grids);
            else
                throw new Exception("Projection not found: " + projstring);
        }
        return proj;
    }
}
