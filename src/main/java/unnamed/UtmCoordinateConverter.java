/*
 * Transverse Mercator projection with scale 0.9996 and no false easting or northing. forward maps
 * degrees to easting and northing about the central meridian long0; inverse maps them back.
 * setEllipsoid must run before either, because it sets the ellipsoid and the arc coefficients E to
 * H that meridianArc reads. The constructor takes the ellipsoid and meridian from the parameter
 * strings when they are given, otherwise it picks a meridian from the first grid's first two
 * control points, then calls computeBounds.
 */
package unnamed;

/**
 * Universal Transverse Mercator projection.
 */

public final class UtmCoordinateConverter
    extends Projection
{

        private double semiMajorAxis = 0.0;
        /* central meridian in radians */
        private double long0 = 0.0;
        private double secondEccentricity = 0.0;
        private double eccentricity = 0.0;
        /**
         * Reference ellipsoid: semi-major axis and squared eccentricity.
         */
        private Ellipsoid ellipsoid = null;

	/* series coefficients of the meridian arc */
	private double E;
	private double F;
	private double G;
	private double H;
        
        private static double Deg2Rad(double x)
        {
            return x * Math.PI / 180.0;
        }
        private static double Rad2Deg(double x)
        {
            return x * 180.0 / Math.PI;
        }
	private static double fifthPower(double e)
	{
		return e*e*e*e*e;
	}

	private static double sixthPower(double e)
	{
		return e*e*e*e*e*e;
	}

    private void setEllipsoid(Ellipsoid ellipsoid0) {
                this.ellipsoid = ellipsoid0;
                double e2 = this.ellipsoid.eccentricitySquared;
                double e4 = e2*e2;
                double e6 = e4*e2;

	// Truncated series of the meridian arc in powers of e²; for a sphere (e2 = 0), E is 1 and F,
	// G, H vanish, so the arc is simply a·lat.
	E = 1.0 - e2/4.0 - e4*3.0/64.0 - e6*5.0/256.0;
	F = e2*3.0/8.0 + e4*3.0/32.0 + e6*45.0/1024.0;
	G = e4*15.0/256.0 + e6*45.0/1024.0;
	H = e6*35.0/3072.0;
    }

    private double meridianArc(double lat)
    {
		// Meridian length from the equator to lat in radians; meridianArc(0.0) is 0 because every
		// sine term vanishes, so M0 below adds nothing.
		return ellipsoid.semiMajorAxis*(E*lat - F*Math.sin(lat*2.0) + G*Math.sin(lat*4.0) - H*Math.sin(lat*6.0));
    }
    /**
     * @param wgs84UTMs ellipsoid name at index 1 and central meridian in degrees at index 2
     * @param trilaterationer reference points used to pick the zone otherwise
     */
    public UtmCoordinateConverter(String wgs84UTMs[], Grid[] trilaterationer)
    {
    	super(trilaterationer);
        try {
        // Index 1 names the ellipsoid and index 2 holds the meridian in degrees; for example "15"
        // gives long0 = 15·π/180 ≈ 0.2618.
        if (wgs84UTMs!=null && wgs84UTMs.length>=3) {
                setEllipsoid(Ellipsoids.getEllipsoidByName(wgs84UTMs[1]));
                long0 = Deg2Rad(Double.valueOf(wgs84UTMs[2]).doubleValue());
                
        } else /* init UTM zone from the first two reference points */
        {
                setEllipsoid(Ellipsoids.getEllipsoid(0));
                Grid first = trilaterationer[0];

                if (this.ellipsoid == null) {
                        throw new Exception("No reference Ellipsoid specified!");
                }
                
                ControlPoint wp1 = first.points[0];
                ControlPoint wp2 = first.points[1];

                /* zoneDistance leaves long0 at the meridian it tested */
                if (!(zoneDistance(wp1,wp2,9) < 2.0) && !(zoneDistance(wp1,wp2,15) < 2.0)) {
                    double lowestDist = 10000000000.0;
                    int zone = -1;
                    int resolution = 6;
                    // Otherwise every sixth meridian from -177 to 171 is scanned (59 candidates),
                    // and the one with the smallest northing difference wins; on ties the
                    // westernmost is kept.
                    for (int lon=-177; lon < 177; lon+=resolution) {
                        double dist = zoneDistance(wp1,wp2,lon);
                        if (dist < lowestDist) {
                		    lowestDist = dist;
                            zone = lon;
                        }
                    }
                	long0 = Deg2Rad(zone);
                }
        }
	computeBounds();
        } catch (Throwable t) {
            // Any failure, checked ones included, is rethrown unchanged through sneakyThrow.
            throw sneakyThrow(t);
        }
	}
    /**
     * Returns the absolute difference of the two points' northings after both are projected about
     * meridian lon.
     */
    private double zoneDistance(ControlPoint wp1, ControlPoint wp2, int lon)
    {
    	long0 = Deg2Rad(lon);

        double utmf1[] = forward(wp1.latLon.getLatitude(), wp1.latLon.getLongitude());
        double utmf2[] = forward(wp2.latLon.getLatitude(), wp2.latLon.getLongitude());
        double dist = Math.abs(utmf1[1] - utmf2[1]);
    	return dist;
    }
    /**
     * @param lat
     *            Latitude in Degree
     * @param lon
     *            Longitude in Degree
     * @return Array with Easting, Northing
     */
    protected final double[] forward(double lat, double lon)
    {
                if (this.ellipsoid == null) {
                        throw sneakyThrow(new Exception("No reference Ellipsoid specified!"));
                }
                double a0 = this.ellipsoid.semiMajorAxis;
                double e2 = this.ellipsoid.eccentricitySquared;
                // clat is the second eccentricity squared, e²/(1−e²), used in the higher-order
                // terms.
                double clat = e2/(1.0 - e2);
                double long0 = this.long0;
                    
                lat = Deg2Rad(lat);
                lon = Deg2Rad(lon);
              
                double a1 = Math.sin(lat);
                double c1 = Math.cos(lat);
                double tlat = Math.tan(lat);
                double k0 = 0.9996;
                // A is the longitude offset in radians scaled by cos(lat); for example, lon 16°
                // and long0 15° at latitude 60° give A ≈ 0.01745·0.5 ≈ 0.00873.
                double A = (lon - long0)*c1;
                double C = e2/(1.0 - e2)*(c1*c1);
                double T = tlat * tlat;
                double N1 = a0/Math.sqrt(1.0 - e2*(a1*a1));

		 double M = meridianArc(lat);
                double M0 = meridianArc(0.0);
                // No false easting is added, so points west of long0 give a negative easting.
                double easting = 0.0 + k0*N1*(A + (1.0 - T + C)*(A*A*A)/6.0
                	+ (5.0 - T*18.0 + T*T + C*72.0 - clat*58.0)*fifthPower(A)/120.0);
                // Northing is measured from the equator and is negative in the southern
                // hemisphere.
                double northing = 0.0 + k0*(M - M0 + N1*tlat*(A*A/2.0
                	+ (5.0 - T + C*9.0 + 4.0*(C*C))*(A*A*A*A)/24.0
                	+ (61.0 - T*58.0 + T*T + C*600.0 - clat*330.0)*sixthPower(A)/720.0));
                    double ret[] = {easting,northing};
                    return ret;
    
    }
 
    /**
     * @param east0
     * @param north0
     * @return Array with Latitude, Longitude in Degree
     */
    protected final double[] inverse( double east0, double north0)
    {
                if (ellipsoid == null) {
                        throw sneakyThrow(new Exception("No reference Ellipsoid specified!"));
                }

		double a = this.ellipsoid.semiMajorAxis;
		double e2 = this.ellipsoid.eccentricitySquared;
                double e4 = e2*e2;
		double e5 = e4*e2;
		double eps = e2/(1.0-e2);
		double M0 = meridianArc(0.0);
		// e2a is the series parameter (1−√(1−e²))/(1+√(1−e²)); for a sphere it is 0 and the
		// footpoint latitude e11 equals mu.
		double e2a = (1.0 - Math.sqrt(1.0-e2))/(1.0 + Math.sqrt(1.0-e2));
		double e2aa = e2a*e2a;
		double e2aaa = e2a*e2a*e2a;
		double e2aaaa = e2a*e2a*e2a*e2a;

		// mu is the rectifying latitude of the northing after the 0.9996 scale is removed.
		double mu = (M0 + north0/0.9996)/(a * (1.0 - e2/4.0 - e4*3.0/64.0 - e5*5.0/256.0));

      		double e11 = mu + (e2a*3.0/2.0 - e2aaa*27.0/32.0)*Math.sin(mu*2.0)
                     + (e2aa*21.0/16.0 - e2aaaa*55.0/32.0)*Math.sin(mu*4.0)
		               	+ e2aaa*151.0/96.0*Math.sin(mu*6.0)
 				        + e2aaaa*1097.0/512.0*Math.sin(mu*8.0);

		double sinp = Math.sin(e11);
		double cose = Math.cos(e11);
		double tgn = Math.tan(e11);
		double W = 1.0 - e2*(sinp*sinp);
		double N = a/Math.sqrt(W);
		double Mn = a*(1.0-e2)/Math.sqrt(W*W*W);
		double eps1 = eps*(cose*cose);
		double tgn2 = tgn*tgn;
		// d is the easting divided by 0.9996·N; both corrections below are power series in d.
		double d = east0/(N*0.9996);
		double latNorth = e11 - N*tgn/Mn*(d*d/2.0
			  - (5.0 + tgn2*3.0 + eps1*10.0 - 4.0*(eps1*eps1) - eps*9.0)*(d*d*d*d)/24.0
			  + (61.0 + tgn2*90.0 + eps1*298.0 - 3.0*(eps1*eps1) - eps*252.0 + 45.0*(tgn2*tgn2))*sixthPower(d)/720.0);
		// The longitude offset is divided by the cosine of the footpoint latitude and added to
		// long0 before conversion to degrees.
		double longeast = long0 + (d - (eps1 + 1.0 + tgn2*2.0)*(d*d*d)/6.0
			    + (5.0 - eps1*2.0 + tgn2*28.0 - 3.0*(eps1*eps1) + eps*8.0 + 24.0*(tgn2*tgn2))*fifthPower(d)/120.0)/cose;
		double lat = Rad2Deg(latNorth);
		double lon = Rad2Deg(longeast);
		double ll[] = {lat,lon};
		return ll;
    }

    /* throws a checked exception without declaring it */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked Throwable escape without a throws clause; the declared
        // RuntimeException is never returned.
        throw (T) thrown;
    }
}
