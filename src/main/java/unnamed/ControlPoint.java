package unnamed;

/**
 * Class <code>ControlPoint</code> holds a position on the map in grid coordinates
 * and the corresponding world coordinate, together with its UTM position.
 */
public final class ControlPoint {
    
    /** Column position on map in grid coordinates */
    public int gridX;

    /** Row position on map in grid coordinates */
    public int gridY;

    /** Corresponding latLon coordinate */
    public Coordinate latLon;

    /** UTM position of the latLon coordinate */
    public UtmPosition utmPosition;


    /**
     * Generate ControlPoint from given position on map and given world coordinate.
     *
     * @param gridX column position on the map
     * @param gridY row position on the map
     * @param latLon latitude and longitude
     */
    public ControlPoint(int gridX, int gridY, Coordinate latLon) {
    	// The boolean only selects the private constructor; its value is never read.
    	this(gridX, gridY, latLon,true);
    }

    
    /**
     * The UTM position is computed once, here, so latLon must be non-null; later changes to latLon
     * do not update utmPosition.
     */
    private ControlPoint(int gridX, int gridY, Coordinate latLon, boolean unused) {
        this.gridX = gridX;
        this.gridY = gridY;
        this.latLon = latLon;
        // Compute the UTM position
        double lat,lon,lambda0,phi,lambda;
        {
            Ellipsoid ellipsoid = Ellipsoids.getEllipsoid(0);
            // Latitude and longitude are narrowed to float before projecting, keeping about 7
            // significant digits.
            lat=(float)latLon.getLatitude();
            lon=(float)latLon.getLongitude();
            // Constrain reference meridian to -180,180
            double easternness1 = lon + 180.0 - (int)((lon + 180.0) / 360.0) * 360 - 180.0;
            
            // Compute the UTM zone - required!
            double easting;
            double northing;
            int zone;
            double a = ellipsoid.semiMajorAxis;
            double b = ellipsoid.eccentricitySquared;
            double longitude = easternness1;
            double latitude = lat;
            double longitudeRef;
                
            // Standard 6-degree zones counted from -180; e.g. longitude 10 gives (190/6) = 31.67,
            // truncated to 31, plus 1 = zone 32.
            int longitudeZone = (int)((longitude + 180.0) / 6.0) + 1;
            zone = longitudeZone;
            
            // We have a special case of zone at the norway coast
            if ((latitude >= 56.0) && (latitude < 64.0) &&
                 (longitude >= 3.0) && (longitude < 12.0))
            {
                // Between 56N and 64N, longitudes 3E to 12E belong to zone 32 instead of 31.
                zone = 32;
            }

            // ... and around Svalbard
            if ((latitude >= 72.0) && (latitude < 84.0))
            {
                // Between 72N and 84N zones 32, 34 and 36 are not used; their longitudes go to 31,
                // 33, 35 or 37.
                if ((longitude >= 0.0) && (longitude < 9.0))
                {
                    zone = 31;
                }
                else if ((longitude >= 9.0) && (longitude < 21.0))
                {
                    zone = 33;
                }
                else if ((longitude >= 21.0) && (longitude < 33.0))
                {
                    zone = 35;
                }
                else if ((longitude >= 33.0) && (longitude < 42.0))
                {
                    zone = 37;
                }
            }

            // Compute longitude of the reference meridian
            longitudeRef = (float)((zone - 1) * 6 - 180 + 3);

            // Convert parameters to radians
            lambda0 = longitudeRef * (Math.PI/180);
            phi = latitude * (Math.PI/180);
            lambda = longitude * (Math.PI/180);

            // Compute second eccentricity squared
            double eSquare = b;
            // Second eccentricity squared, e2/(1-e2); for 0.00669438 this is about 0.0067395.
            double ePrimeSquare = ( eSquare / (1.0 - eSquare) );
            
            // Compute other factors
            double nFactor = a / Math.sqrt(1.0 - b * Math.sin(phi) * Math.sin(phi));
            double tFactor = Math.tan(phi) * Math.tan(phi);
            double cFactor = ePrimeSquare * Math.cos(phi) * Math.cos(phi);
            // Longitude offset from the zone's central meridian in radians, scaled by cos(phi);
            // the easting and northing series below are powers of it.
            double aFactor = Math.cos(phi) * (lambda - lambda0);

            // Compute the M value for the given ellipsoid
            double m1 = 1.0 - eSquare/4.0 - (3.0 * eSquare * eSquare)/64.0 - (5.0 * eSquare * eSquare * eSquare)/256.0;
            double m2 = (3.0 * eSquare)/8.0 + (3.0 * eSquare * eSquare)/32.0 + (45.0 * eSquare * eSquare * eSquare)/1024.0;
            double m3 = (15.0 * eSquare * eSquare)/256.0 + (45.0 * eSquare * eSquare * eSquare)/1024.0;
            double m4 = (35.0 * eSquare * eSquare * eSquare)/3072.0;
            // Meridian arc length from the equator to phi, in the units of the semi-major axis.
            double M = a * (m1 * phi - m2 * Math.sin(2.0 * phi) + m3 * Math.sin(4.0 * phi) - m4 * Math.sin(6.0 * phi));

            // Extra factor of scale for the UTM zone
            double k0 = 0.9996;

            // Compute UTM coordinates and convert to float
            easting = ( k0 * nFactor * ( aFactor + (1.0 - tFactor + cFactor)*aFactor*aFactor*aFactor/6.0 + ( 5.0 - 18.0*tFactor + tFactor*tFactor + 72.0*cFactor - 58.0*ePrimeSquare)*aFactor*aFactor*aFactor*aFactor*aFactor/120.0) + 500000.0);
            northing = (k0 * ( M + nFactor*Math.tan(phi) * (aFactor*aFactor/2.0 + ( 5.0 - tFactor + 9.0*cFactor + 4.0*cFactor*cFactor)*aFactor*aFactor*aFactor*aFactor/24.0 + (61.0 - 58.0*tFactor + tFactor*tFactor + 600.0*cFactor - 330.0*ePrimeSquare)*aFactor*aFactor*aFactor*aFactor*aFactor*aFactor/720.0)) );
            // As floats, northings between about 4,194,304 and 8,388,608 m resolve only to 0.5 m.
            float fn=(float)northing;
            float fe=(float)easting;
            // Southern points get the 10,000,000 m false northing so northings stay positive.
            if( lat < 0.0)
                fn += 10000000.0F;
            char band = 'Z';

            // Sort out the band letter - note the exceptions :-)
            if ((latitude <= 84.0) && (latitude >= 72.0))
        	band = 'X';
            else if ((latitude < 72.0) && (latitude >= 64.0))
        	    band = 'W';
            else if ((latitude < 64.0) && (latitude >= 56.0))
        	    band = 'V';
            else if ((latitude < 56.0) && (latitude >= 48.0))
        	    band = 'U';
            else if ((latitude < 48.0) && (latitude >= 40.0))
        	    band = 'T';
            else if ((latitude < 40.0) && (latitude >= 32.0))
        	    band = 'S';
            else if ((latitude < 32.0) && (latitude >= 24.0))
        	    band = 'R';
            else if ((latitude < 24.0) && (latitude >= 16.0))
        	    band = 'Q';
            else if ((latitude < 16.0) && (latitude >= 8.0))
        	    band = 'P';
            else if ((latitude < 8.0) && (latitude >= 0.0))
        	    band = 'N';
            else if ((latitude < 0.0) && (latitude >= -8.0))
        	    band = 'M';
           else if ((latitude < -8.0) && (latitude >= -16.0))
        	    band = 'L';
            else if ((latitude < -16.0) && (latitude >= -24.0))
        	    band = 'K';
            else if ((latitude < -24.0) && (latitude >= -32.0))
        	    band = 'J';
            else if ((latitude < -32.0) && (latitude >= -40.0))
        	    band = 'H';
            else if ((latitude < -40.0) && (latitude >= -48.0))
        	    band = 'G';
            else if ((latitude < -48.0) && (latitude >= -56.0))
        	    band = 'F';
            else if ((latitude < -56.0) && (latitude >= -64.0))
        	    band = 'E';
            else if ((latitude < -64.0) && (latitude >= -72.0))
        	    band = 'D';
            else if ((latitude < -72.0) && (latitude >= -80.0))
        	    band = 'C';

            // UtmPosition takes northing before easting.
            utmPosition = new UtmPosition(fn, fe, zone, band);
        }
    }

    /**
     * Straight-line distance in grid units. The squares are computed in int, so differences above
     * 46340 overflow before the square root.
     */
    public final double distanceTo(ControlPoint other) {
    	int dx = other.gridX - this.gridX;
        int dy = other.gridY - this.gridY;
        return Math.sqrt(dx*dx+dy*dy);
    }
    
    public final String toString() {
        if (latLon == null)
            return "mWorldCoordinate==null";

        StringBuffer buffer = new StringBuffer();
        buffer.append(gridX).append(",");
        buffer.append(gridY).append(",");
        // Grid x and y come first, then the coordinate formatted by toFormattedString with
        // argument 3.
        buffer.append(latLon.toFormattedString(3));
        return buffer.toString();
    }
}
