/*
 * Converts between positions and tile indices on a regular grid of square tiles, measured in
 * degrees from the first control point of the grid. The constructor takes tileSize from the third
 * parameter. toPixel divides degree offsets by the tile size, and toGeoPoint multiplies back,
 * stepping south and east. forward and inverse return null.
 */
package unnamed;

/**
 * <p>Title: TileProjection</p>
 *
 * <p>Description: Projektion um die Kacheln zu benutzen</p>
 */
public final class TileProjection extends Projection{

   /**
    * Tile edge length in degrees, read from params[2].
    */
   public double tileSize;

    /** Metres per pixel: tileSize degrees of latitude, at 111319.49 m per degree (WGS84 equator radius). */
    public double resolution;


    public TileProjection(String[] params, Grid[] grids){
        super(grids);
        try{
            // Any failure here, such as missing parameters or a NumberFormatException, leaves the
            // constructor as the original throwable through rethrowUnchecked.
            if(params == null || params.length != 3)
                throw new Exception("GeoProjection requires 3 parameters!");
            tileSize = Double.parseDouble(params[2]);
            // Example: tileSize 0.01 gives 0.01 * 6378137 * π / 180 ≈ 1113.2.
            resolution = tileSize * 6378137.0 * Math.PI / 180.0;
        } catch(Throwable t){
            throw rethrowUnchecked(t);
        }
    }

    protected final double[] forward(double lon, double lat){

        return null;
    }

    protected final double[] inverse(double x, double y){
        return null;
    }


    public final int[] toPixel(Coordinate pos){

        return toPixel(pos, null, 1);
    }
    public final int[] toPixel(Coordinate pos, int[] xy){

        return toPixel(pos, xy, 1);
    }

    public final int[] toPixel(Coordinate pos, int[] xy, int configNr){


        ControlPoint first = grid.points[0];//ersten kontrollpunkt der projektion

        ControlPoint[] cp = grid.points;

        // configNr divides the tile size, so configNr 2 doubles the index; with first longitude
        // 8.0, position 8.25 and tileSize 0.1, x is 2.5 before roundToInt. Absolute differences
        // give the same index on both sides of the first point.
        double xdouble = Math.abs(pos.getLongitude() - first.latLon.getLongitude()) /
                          (tileSize / configNr);
        double ydouble = Math.abs(pos.getLatitude() - first.latLon.getLatitude()) /
                         (tileSize / configNr);


        if(xy == null){
            xy = new int[]{ roundToInt(xdouble),
                                roundToInt(ydouble)};
        }else{
            xy[0] = roundToInt(xdouble);
            xy[1] = roundToInt(ydouble);
        }

        return xy;
    }//toPixel


    public final Coordinate toGeoPoint(int x, int y){

        ControlPoint first = grid.points[0];//ersten kontrollpunkt der projektion

        ControlPoint[] cp = grid.points;

        // y counts tiles southward and x eastward: from (48.0, 8.0) with tileSize 0.1, x 3 and y 2
        // give (47.8, 8.3).
        return new Coordinate(first.latLon.getLatitude() - (y* tileSize),
                                         first.latLon.getLongitude() + (x* tileSize), 0.0F);
    }

    /** Throws the given throwable unchanged, also if it is a checked exception. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased, so the throwable is thrown unchanged while the compiler treats
        // it as unchecked; the caller's throw only satisfies the compiler and is never reached.
        throw (T) thrown;
    }
}
