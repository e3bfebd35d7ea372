package unnamed;

/**
 * Grid holds three ControlPoints, forming a grid and a method to calculate
 * a grid position from a world coordinate
 */

public final class Grid {
	
    /**
     * Always three points; point 0 is the corner shared by sides 0-1 and 0-2.
     */
    public ControlPoint[] points = new ControlPoint[3];
    
    private double scale;
    private double xFactor;
    private double yFactor;
    private double side;
    private double skew;
    
	/**
	 * Only the first three entries of each array are used, so each must hold at least three.
	 */
	public Grid(int[] xs, int[] ys, Coordinate[] coords) {
		for (int i=0;i<3;i++)
			points[i] = new ControlPoint(xs[i], ys[i], coords[i]);
		computeFactors();
		computeSkew();
	}

    /**
     * Create a grid from the supplied section text: three points, each given
     * as grid x, grid y, latitude and longitude. Throws an Exception if the
     * section does not hold 12 values.
     *
     * @param section the string containing the data
     */
    public Grid(String section) {
        try {
            String[] tokens;
        	// Exactly 12 comma-separated values are required: x, y, lat, lon for each of the three
        	// points.
        	if ((tokens = PathUtil.split(section, ',', 99)).length != 12)
                	throw new Exception(new StringBuffer().append("Invalid ReferenceSection \"").append(section).append("\"").toString() );
        	
    		for (int i=0;i<3;i++) {
    			// k = i*4, so point 1 reads tokens 4 to 7 and point 2 reads tokens 8 to 11.
    			int k = i<<2;
    	    	int gridx = Integer.parseInt(tokens[k+0].trim());
    	        int gridy = Integer.parseInt(tokens[k+1].trim());
    	        double lat = Double.valueOf(tokens[k+2].trim()).doubleValue();
    	        double lon = Double.valueOf(tokens[k+3].trim()).doubleValue();
    			// Altitude is always 0.
    			Coordinate coord = new Coordinate(lat, lon, 0.0F);
    			points[i] = new ControlPoint(gridx, gridy, coord);
    		}

    		// Init the basic scale/skew/etc factors
    		computeFactors();
    		computeSkew();
        } catch (Exception e) {
            // Checked exceptions, such as the 12-value check, are rethrown unchanged and not
            // wrapped.
            throw sneakyThrow(e);
        }
	}

    private void computeFactors() {
    			int zone = points[0].utmPosition.zone;
    			
    	        /* Do map calculations on the triangle of the three points
    	         *  
    	         *  2  
    	         *  |\
    	         *  | \
    	         *  |  \
    	         *  |   \
    	         *  0____1
    	         */
    	        double side02 = points[0].latLon.distanceTo(points[2].latLon);
    	        double dist02 = points[0].distanceTo(points[2]);
    	        double dist01 = points[0].distanceTo(points[1]);
    	        double dist12 = points[1].distanceTo(points[2]);
    	        double side01 = points[0].latLon.distanceTo(points[1].latLon);
    	        double side12 = points[1].latLon.distanceTo(points[2].latLon);
    	        // Cosine of the angle at point 0 (law of cosines)
    	        double angle = (side02*side02+side01*side01-side12*side12) / (2.0*side02*side01);

    	        // The "side*" variables are used to calculate the grid coordinate of any world coordinate
    	        side = side01;

    	        // Grid distance per world distance along the side from 0 to 2
    	        scale = dist02 / side02;
    	        yFactor = dist12 / (Math.abs(Math.sin(MathUtil.acos(angle)) * side02) * scale);
    	        // Grid distance 0-1 divided by side 0-2 projected onto side 0-1 (cosine times
    	        // length), in grid units.
    	        xFactor = dist01 / (Math.abs(angle * side02) * scale);
    }

    /**
     * Reads scale, xFactor and yFactor, so it must run after they are set.
     */
    private void computeSkew() {
		int p13x = points[2].gridX-points[1].gridX;
		int p13y = points[2].gridY-points[1].gridY;
		double xp = p13x/(scale*xFactor);
		double yp = p13y/(scale*yFactor);
		double dy = points[2].utmPosition.northing-points[1].utmPosition.northing;
		double dx = points[2].utmPosition.easting-points[1].utmPosition.easting;
	  // Compares the grid vector from point 1 to point 2 with the matching UTM easting and
	  // northing differences.
	  skew = (xp*dy-dx*yp)/(xp*xp+yp*yp);
	  Math.sqrt(1-skew*skew);
	}

	/**
     * Get the grid position of the supplied <code>Coordinate</code>
     *
     * @param coord  world coordinate
     * @param gridxy array to fill in, or null to create a new one
     * 
     * @return 2 dimensional integer grid array
     */
    public final int[] toGrid(Coordinate coord,int[] gridxy) {
    	int[] returnv;
    	
    	// With null a new array is returned; otherwise the given array must have length 2 or more,
    	// and it is overwritten and returned.
    	if (gridxy==null) 
    		returnv = new int[2];
    	else
    		returnv = gridxy;
        // Calculate grid values with regard to first point
        double side = this.side;
        double side0 = points[0].latLon.distanceTo(coord);
        double side1 = points[1].latLon.distanceTo(coord);
        // Law of cosines at point 0, between side 0-1 and the line to coord. If coord equals point
        // 0, this is 0/0 = NaN, and the int cast below yields 0.
        double cosAngle0 = (side0*side0+side*side-side1*side1) / (2.0*side0*side);
        double angle0ByX = MathUtil.acos(cosAngle0);

        // Find the x/y values that corresponds to our location
        int x = (int)(Math.abs(side0*cosAngle0) * scale*xFactor) + points[0].gridX;
        // The int casts truncate toward zero.
        int y = (int)(Math.abs(side0*Math.sin(angle0ByX)) * scale*yFactor) + points[0].gridY;
        
        returnv[0] = x;
        returnv[1] = y;

        return returnv;
    }

    
    public final String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(points[0].toString()).append(", ");
        buffer.append(points[1].toString()).append(", ");
        buffer.append(points[2].toString());
        return buffer.toString();
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
