/*
 * Maps a position to pixels through one of several grids, choosing the grid whose centre is
 * nearest to the position; the centre is the mean of control points 0 and 2. Only toPixel does any
 * work; forward, inverse and toGeoPoint return null.
 */
package unnamed;

/**
 * <p>Title: NearestZoneProjection</p>
 *
 * <p>Description: Projektion, die jeweils das Grid verwendet, dessen Mitte der
 * gewuenschten Position am naechsten liegt.</p>
 *
 */
public final class NearestZoneProjection extends Projection {

	/**Konstruktor
     * @param grids die verfügbaren Grids */
	public NearestZoneProjection(Grid[] grids) {
		super(grids);
	}

	/**nicht implementiert*/
    protected final double[] forward(double longi, double lat){
        return null;
    }

    /**nicht implementiert*/
    protected final double[] inverse(double x, double y){
        return null;
    }//inverse


    /**nicht implementiert
     * @return null */
    public final Coordinate toGeoPoint(int x, int y){
        return null;
    }//toGeoPoint


    public final int[] toPixel(Coordinate pos){

        return toPixel(pos, null);

    }

    public final int[] toPixel(Coordinate pos, int[] xy){

        if(grids == null)
            return null;

        // A given xy array is reused; otherwise a new two-element array is created.
        if(xy == null)
            xy = new int[2];

        // With only one grid, no search is needed.
        if(grids.length == 1)
            return grids[0].toGrid(pos, xy);
        else{

            Grid grid = null;
            int index = -1;
            // If every centre is 100000 or more degrees away, index stays -1 and the result is
            // null.
            double shortestDist = 100000;

            double dist;
            for(int i = 0; i < grids.length; i++){
                grid = grids[i];
                double avgLat = (grid.points[0].latLon.getLatitude() +
                               grid.points[2].latLon.getLatitude()) / 2;
                double avgLon = (grid.points[0].latLon.getLongitude() +
                               grid.points[2].latLon.getLongitude()) / 2;

                double latDist = pos.getLatitude() - avgLat;
                double lonDist = pos.getLongitude() - avgLon;

                // Distance is the sum of the latitude and longitude differences in degrees: centre
                // (47.5, 8.5) and position (47.0, 9.0) give 1.0. The strict comparison keeps the
                // earlier grid on a tie.
                if((dist = Math.abs(latDist) + Math.abs(lonDist)) < shortestDist){
                    shortestDist = dist;
                    index = i;
                }
            }//for i

            if(index >= 0)
                return grids[index].toGrid(pos, xy);
            else
                return null;
        }
    }
}
