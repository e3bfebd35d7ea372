/*
 * Converts between latitude and longitude in degrees and Transverse Mercator easting and northing
 * on a chosen ellipsoid, and builds and reads UTM and MGRS text on top of that. An instance built
 * from map reference grids picks its central meridian from the control points of those grids. The
 * static UTM and MGRS helpers instead share one lazily created WGS-84 instance, whose meridian and
 * false easting fromUtm resets on each call. setEllipsoid must run before any projection, since it
 * stores the ellipsoid and the arc coefficients that meridianArc, projectForward and inverse read.
 * Failures in the constructor and in parseMgrs are rethrown unchecked through sneakyThrow.
 */
package unnamed;

/**
 * Transverse Mercator projection between geographic world coordinates and
 * grid coordinates, with helpers to format and parse UTM and MGRS positions. */

public final class GridConverter extends Projection {
    
    /**
     * Origin latitude in radians, passed to meridianArc by forward; it is never reassigned, so
     * northing is measured from the equator.
     */
    private double originLatitude = 0.;
    /**
     * Central meridian in radians, read by forward and inverse; zoneDistance overwrites it on
     * every call.
     */
    private double centralMeridian = 0.;
    /**
     * Added to the projected easting by forward and subtracted by inverse; it is zero unless
     * fromUtm sets 500000 on the shared instance.
     */
    private double falseEasting = 0.;
    private double originLongitude = 0.;
    
    private Ellipsoid ellipsoid = null;
    
    /**
     * Meridian arc series coefficients, computed once from the eccentricity squared in
     * setEllipsoid so that meridianArc only has to evaluate the sines.
     */
    private double arcCoefA;
    
    private double arcCoefB;
    
    private double arcCoefC;
    
    private double arcCoefD;
    
    /**
     * MGRS column letters, one row per zone modulo 3, each with eight letters for the 100 km
     * columns; column n uses index n-1. Example: zone 32 gives 32 % 3 = 2, so set J..R, and
     * easting 412345 is column 4, letter M.
     */
    private static char[][] columnLetters = {
        {'S','T','U','V','W','X','Y','Z'},
        {'A','B','C','D','E','F','G','H'},
        {'J','K','L','M','N','P','Q','R'}
    };
    private static char[] rowLetters = {
        'A','B','C','D','E','F','G','H','J','K',
        'L','M','N','P','Q','R','S','T','U','V'
    };
    
    private static double  toRadians(double a) {return a * Math.PI / 180.;}
    private static double  toDegrees(double a) {return a * 180. / Math.PI;}
    
    private static double pow5(double d) {return d * d * d * d * d;}
    private static double pow6(double d) {return d * d * d * d * d * d;}
    
    /**
     * Stores the ellipsoid and precomputes arcCoefA to arcCoefD from e², e⁴ and e⁶; until this
     * runs the ellipsoid is null and forward, inverse and projectForward throw.
     */
    private void setEllipsoid(Ellipsoid ellipsoid) {
        this.ellipsoid = ellipsoid; 

        double e2 = this.ellipsoid.eccentricitySquared;
        double e4 = e2 * e2;
        double e6 = e4 * e2;
        
        this.arcCoefA = 1. 
              - e2 / 4.
              - e4 * 3. / 64.
              - e6 * 5. / 256.;
        
        this.arcCoefB = e2 * 3. / 8.
              + e4 * 3. / 32.
              + e6 * 45. / 1024.;
        
        this.arcCoefC = e4 * 15. / 256.
              + e6 * 45. / 1024.;
        
        this.arcCoefD = e6 * 35. / 3072.;
        
    }
    
    /**
     * Returns the meridian arc length from the equator to latitude phi in radians, in the units of
     * the semi-major axis; phi = 0 gives 0 because every sine term vanishes.
     */
    private double meridianArc(double phi) {
        double a = this.ellipsoid.semiMajorAxis;
        
        double ml = a * (this.arcCoefA * phi
                         - this.arcCoefB * Math.sin(2. * phi)
                         + this.arcCoefC * Math.sin(4. * phi)
                         - this.arcCoefD * Math.sin(6. * phi));
        
        return ml;
    }
    
    /**
     * With null or fewer than three userprops it uses WGS-84 and derives the central meridian from
     * the first two control points of refs[0]. Otherwise userprops[1] names the ellipsoid, which
     * getEllipsoidByName accepts only as "WGS84" in any case, and userprops[2] gives the meridian
     * in degrees.
     */
    public GridConverter(String[] userprops, Grid[] refs) {
    	super(refs);
    	
        try {
            if (userprops == null || userprops.length<3) {
                // Default to wgs84 ellipsoid, custom meridian
                setEllipsoid(Ellipsoids.getEllipsoid(0));
                            
                Grid mapref = refs[0];
                
                if (this.ellipsoid == null) throw new Exception("No reference Ellipsoid specified!");
                
                ControlPoint mUtm1 = mapref.points[0];
                // If the test at 9° passes, || skips the test at 15° and zoneDistance leaves
                // centralMeridian at 9°; if only the test at 15° passes, it is left at 15°.
                ControlPoint mUtm2 = mapref.points[1];
                
                // Keep meridian 9 or 15 if it fits, else search the best zone meridian
                if (!(this.zoneDistance(mUtm1,mUtm2,9)<2.0   ||
                      this.zoneDistance(mUtm1,mUtm2,15)<2.0)) {
                	double bestvalue = 10000000000.;
                	int best_meridian = -1;
                	// Tries the 60 meridians -177, -171, ..., 177; strict < keeps the first of
                	// equal values.
                	for (int meridian=-177;meridian<=177;meridian+=6) {
                		// Each candidate is scored by the northing gap between the two control
                		// points, and the smallest gap wins.
                		double v = this.zoneDistance(mUtm1,mUtm2,meridian);
                		if (v<bestvalue) {
                			bestvalue = v;
                			best_meridian = meridian;
                		}
                	}
                	// The loop left centralMeridian at 177°, the last meridian tested, so the
                	// winner has to be written back here.
                	this.centralMeridian = toRadians(best_meridian);
                }
    		} else {
                setEllipsoid(Ellipsoids.getEllipsoidByName(userprops[1]));
                centralMeridian = toRadians(Double.valueOf(userprops[2]).doubleValue());
    		}

            this.computeBounds();
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }
    
    /**
     * Projects both control points with a trial central meridian of nlon degrees and returns the
     * absolute difference of their northings (index 1 of forward's result), leaving
     * centralMeridian set to nlon.
     */
    private double zoneDistance(ControlPoint mUtm1,ControlPoint mUtm2, int nlon) {
        this.centralMeridian = toRadians(nlon);
        double[] c1 = this.forward(mUtm1.latLon.getLatitude(),mUtm1.latLon.getLongitude());
        double[] c2 = this.forward(mUtm2.latLon.getLatitude(),mUtm2.latLon.getLongitude());
        return Math.abs(c1[1]-c2[1]);
    }
    
    /**
     * Used only to build the shared instance for toUtm and fromUtm; its ellipsoid stays null until
     * setEllipsoid is called.
     */
    private GridConverter() {super();}
  
    //>>>>>>>>>>> Reference Projection based routines<<<<<<<<<<
    
    private static char latitudeBand(double lat) {
        
        int latBandIdx = (int)( (lat + 80) / 8);
        
        // skip the band letters I and O
        
        if (latBandIdx>=11) latBandIdx +=2;
        else if (latBandIdx>=6) latBandIdx +=1;
        
        // return the zone as 'letter chararcter'
        return (char)('C' + latBandIdx);
    }
    
    /**
     * Produces the zone and band, then the easting with E, then the northing with N, with the
     * given delimiter between them and both values truncated to whole units. Example: lat 50, lon
     * 9 gives "32U" and 500000E. Any exception yields "ERR-UTM!".
     */
    public static String formatUtm(double lat, double lon, char delimiter) {
        try {
            char band = GridConverter.latitudeBand(lat);
            
            StringBuffer buffer = new StringBuffer();
            
            double[] LongXY = toUtm(lat,lon);
            
            buffer.append(String.valueOf((int)LongXY[2])).append(band);
            buffer.append(delimiter);
            buffer.append(String.valueOf((int)LongXY[0])).append("E");
            buffer.append(delimiter);
            buffer.append(String.valueOf((int)LongXY[1])).append('N');
            
            return buffer.toString();
        }
        catch (Exception e) {
            return "ERR-UTM!";
        }
    }
    
    /**
     * Reads a zone of two digits, a band, a column letter, a row letter and two five-digit
     * fractions, with spaces allowed between them, and returns latitude and longitude in degrees
     * through fromUtm. Malformed text throws from parsing, from substring or from the letter
     * checks.
     */
    public static double[] parseMgrs(String s0) {
        try {
        	String delim = "";
            char delimiter = 32;
            String s = s0;
        	StringBuffer clean = new StringBuffer();
        	int i0 = 0;
            int i1;
            // Remove the blanks
            while ((i1 = s.indexOf(delimiter,i0))>=0) {
                clean.append(s.substring(i0,i1));
                clean.append(delim);
                i0 = i1+1;
            }

            // When no space was found, clean is empty and s is used unchanged; otherwise the tail
            // after the last space still has to be appended.
            if (clean.length()!=0) {
            	clean.append(s.substring(i0));
            	s = clean.toString();
            }
        	
            // These fixed positions need the cleaned text to be exactly a two-digit zone followed
            // by 13 characters, for example "32UMV1234567890".
            int utm = Integer.parseInt(s.substring(0,2));
            
            char band = s.charAt(2);
            char columnIdChar = s.charAt(3);
            char rowIdChar = s.charAt(4);
            
            double eastingFraction = Double.parseDouble(s.substring(5,10));
            double northingFraction = Double.parseDouble(s.substring(10,15));
            
            if (columnIdChar<'A' || columnIdChar>'Z' || 
                columnIdChar=='I' || columnIdChar=='O')
                throw new Exception("Invalid easting character: \""+columnIdChar+"\"!");
            
            if (rowIdChar<'A' || rowIdChar>'V' || 
                rowIdChar=='I' || rowIdChar=='O')
                throw new Exception("Invalid northing character: \""+rowIdChar+"\"!");
                   
            int col129 = utm%3;
            
            // Only set 2 (J..R) spans O, so letters after O move down one there. Example: zone 32
            // with 'M' gives 'M' - 'J' = 3, so easting = 4 * 100000 + 12345 = 412345.
            int columnId = (columnIdChar-columnLetters[col129][0]);
            if (col129==2&&'O'<columnIdChar) columnId -=1;
            
            double easting = (columnId+1)*100000+eastingFraction;
            
            // Band letter to band index, skipping I and O
            int bandIdx = band - 'C';
            if (bandIdx>=13) bandIdx -= 2;
            else if (bandIdx>=7) bandIdx -= 1;
            
            // Southern edge of the band in degrees: 'U' gives 18, minus 2 is 16, and 16 * 8 - 80 =
            // 48.
            double lat = (bandIdx<<3) - 80;
            
            // Converts the band edge at 40,000 km per 360° and rounds it down to a multiple of
            // 2,000 km, one full row cycle; 48° gives 5,333,333, which rounds down to 4,000,000.
            double northing0 = Math.floor((lat)*40e6/360/2e6)*2e6;
            
            int row202 = rowIdChar-'A';
            if (rowIdChar > 'I') row202 -= 1;
            if (rowIdChar > 'O') row202 -= 1;
                    
            // Even zones undo the five-row shift that formatMgrs applies; zone 32 with 'M' gives
            // 4,000,000 + 6 * 100000 = 4,600,000.
            double northing = northing0+((row202-(utm%2==0?5:0))*100000);
            
            if (northing<0d) northing += 1e7;
            // Take the row cycle nearest the middle of the band
            double bandMid = (lat+4)*40e6/360;
            while (northing < bandMid-1e6) northing += 2e6;
            while (northing >= bandMid+1e6) northing -= 2e6;
            // The window around the band middle is exactly one cycle wide, so a single candidate
            // fits. For 48° the middle is 52°, about 5,777,778, so 4,600,000 is raised to
            // 6,600,000, and the fraction 67890 makes 6,667,890.
            northing += northingFraction;
            
            // The zone number sets the central meridian and the false easting is 500000.
            return fromUtm(easting,northing,utm);
        }
        catch (Exception e) {
            throw sneakyThrow(e);
        }
    }
    
    /**
     * Writes zone and band, the delimiter, the column and row letters, then the remainders within
     * the 100 km square, each passed through PathUtil.pad with width 5; parseMgrs reads these back
     * as two 5-character fields. An easting below 100000 indexes column -1 and, like any
     * exception, yields "ERR-UTMREF!".
     */
    public static String formatMgrs(double lat, double lon, boolean usePrefix, char delimiter) {
        try {
            char band = GridConverter.latitudeBand(lat);
            double[] utm = toUtm(lat,lon);
            int easting = (int)utm[0];
            int northing = (int)utm[1];
            // Holds the zone number from toUtm, which picks both the column set and the row shift.
            int hemisphere = (int)utm[2];
            
            // columns behave in groups of 3 zones
            int  columnId = easting/100000;
            char columnChar = columnLetters[hemisphere%3][columnId-1];
            easting -= columnId*100000;
            int rowId = (int)Math.floor(northing/100000d);
            // Shift rows of even zones by 5
            char rowChar = rowLetters[((rowId+(hemisphere%2==0?5:0))%20+20)%20];
            northing -= rowId*100000;
            
            StringBuffer buffer = new StringBuffer();
            
            buffer.append(String.valueOf((int)utm[2])).append(band);
            buffer.append(delimiter);
            buffer.append(columnChar).append(rowChar);
            buffer.append(PathUtil.pad(String.valueOf(easting),5,true,"0000"));
            buffer.append(PathUtil.pad(String.valueOf(northing),5,true,"0000"));
            
            return buffer.toString();
        }
        catch (Exception e) {
            return "ERR-UTMREF!";
        }
    }
    
    /**
     * Returns ceil((lon + 180) / 6) with no special zones for Norway or Svalbard. Example: lon 9
     * gives ceil(31.5) = 32, and lon 12, on the edge, also gives 32.
     */
    public static int zoneForLongitude(double lon) {
        int zone = (int)(Math.ceil((lon+180)/6d));
        return zone;
    }
    
    /**
     * Shared by toUtm and fromUtm; fromUtm changes its centralMeridian and falseEasting, while
     * toUtm passes every parameter explicitly.
     */
    private static GridConverter utmfactory;
    
    /**
     * Returns easting, northing and zone. The zone's meridian is 6 * zone - 183 degrees, so zone
     * 32 uses 9°, and a point on that meridian at the equator gives easting 500000 and northing 0.
     */
    public static double[] toUtm(double lat, double lon) {
        
        if (utmfactory == null) 
        {
            utmfactory = new GridConverter();
            utmfactory.setEllipsoid(
            		Ellipsoids.getEllipsoidByName("WGS84"));
        }
        
        double[] LongXY = new double[3];
        
        int zone = zoneForLongitude(lon);
     
        double longitudeRef = (6*zone) -183d;
        
        double[] xy = utmfactory.projectForward(
                500000, 0, 0, toRadians(longitudeRef), 
                lat, lon);
        
        LongXY[0] = xy[0];
        LongXY[1] = xy[1];
        LongXY[2] = zone;
        
        return LongXY;
    }
    
    // UTM 2 spherical
    public static double[] fromUtm(double easting, double northing, int lon0) {
        
        if (utmfactory == null) 
        {
            utmfactory = new GridConverter();
            utmfactory.setEllipsoid(Ellipsoids.getEllipsoidByName("WGS84"));
        }
        
        // lon0 is a zone number; the meridian and false easting are set here because inverse reads
        // them from fields of the shared instance.
        utmfactory.centralMeridian = toRadians((6*lon0) -183d);
        utmfactory.falseEasting = 500000;           
        
        double[] latLonXY = utmfactory.inverse(
                easting,northing);
        
        return latLonXY;
    }

    /**
     * Transverse Mercator series with the scale factor 0.9996 built in; lat and lon are in
     * degrees, centralMeridian and originLatitude in radians. Returns {easting, northing}, where
     * the local y holds the easting and x the northing.
     */
    private double[] projectForward(double falseEasting, double falseNorthing, double originLatitude, double centralMeridian, double lat, double lon) {
        
        if (this.ellipsoid == null) throw new RuntimeException("No reference Ellipsoid specified!");
        
        // Ellipsoid parameters
        double a = this.ellipsoid.semiMajorAxis;
        double b = this.ellipsoid.eccentricitySquared;
        // Holds the second eccentricity squared, e² / (1 - e²).
        double e4 = (b/(1.0 - b));
        
        double latitude = lat;
        double longitude = lon;
        double longitudeMin = centralMeridian;
        
        double lambda = toRadians(longitude);
        double phi = toRadians(latitude);
        
        double sinPhi = Math.sin(phi);
        double cosPhi = Math.cos(phi);
        double tanPhi = Math.tan(phi);
        
        // The longitude offset from the central meridian times cos φ; its odd powers build the
        // easting and its even powers the northing.
        double l = (lambda - longitudeMin) * cosPhi;
        
        double c = e4 * (cosPhi * cosPhi);
        double t = (tanPhi * tanPhi);
        double v = a / Math.sqrt(1.0 - b * (sinPhi * sinPhi));
        double m = this.meridianArc(phi);
        // Subtracting the arc at the origin latitude measures northing from that latitude; for
        // origin 0 this term is 0.
        double m0 = this.meridianArc(originLatitude);

        double y = falseEasting +
                // Easting
                v * 0.9996 * (l + (1.-t+c)*(l*l*l)/6. + 
                          (5.-(18.*t)+(t*t)+72.*c-58.*e4)*pow5(l)/120.);

        double x = falseNorthing +
                // Northing
                0.9996 * (m - m0 + v*tanPhi*( (l*l)/2. + 
                          (5.-t+9.*c+4.*(c*c))*(l*l*l*l)/24. + 
                          (61.-(58.*t)+(t*t)+600.*c-330.*e4)*pow6(l)/720.));
        
        return new double[]{y,x};
    }
    
    /**
     * Projects geographic world coordinates to grid coordinates using the
     * current central meridian and false easting.
     *
     * @param lat latitude in degrees
     * @param lon longitude in degrees
     *
     * @return easting and northing
     */
    protected final double[] forward(double lat, double lon) {
        if (this.ellipsoid == null) throw new RuntimeException("No reference Ellipsoid specified!");
        
        double[] xy = this.projectForward(this.falseEasting,0,this.originLatitude,this.centralMeridian,lat,lon);
        
        return xy;
    }

    /**
     * Inverts the projection for the current centralMeridian and falseEasting and returns
     * {latitude, longitude} in degrees, with northing taken from the equator because
     * meridianArc(0) is 0. Example: with falseEasting 500000, easting 500000 and northing 0 give y
     * 0 and footpoint 0, so latitude 0 and longitude equal to the central meridian.
     */
    protected final double[] inverse(double easting, double northing) {
        if (this.ellipsoid == null) throw new RuntimeException("No reference Ellipsoid specified!");

        // Ellipsoid parameters
        double a = this.ellipsoid.semiMajorAxis;
        double b = this.ellipsoid.eccentricitySquared;
        double bpow2 = b*b;
        double bpow3 = bpow2*b;
        double b404 = b / (1.0 - b);

        double x = northing;         
        double y = easting;

        double ybias = this.falseEasting;

        double M0 = this.meridianArc(0);
        
        // e1, derived from √(1 - e²), drives the footpoint latitude series below.
        double e1 = (1.0 - Math.sqrt(1.0 - b) ) / (1.0 + Math.sqrt(1.0 - b));

        double e1pow2 = e1 * e1;
        double e1pow3 = e1pow2 * e1;
        double e1pow4 = e1pow3 * e1;

        y -= ybias;

        double M = M0 + x/0.9996;

        // Rectifying latitude: the arc length divided by a times the same leading factor as
        // arcCoefA.
        double mybu= M/(a * (1.0 - b/4.0 - 
                          (3.0*bpow2)/64.0 - 
                          (5.0*bpow3)/256.0));

        // Footpoint latitude
        double p1u = mybu + 
        (e1 * 3.0/2.0 - 
                   e1pow3 * 27.0/32.0) * Math.sin(2.0 * mybu) +
 (e1pow2 * 21.0/16.0 - 
                 e1pow4 *55.0/32.0) * Math.sin(4.0 * mybu) + 
 (e1pow3 * 151.0/96.0) * Math.sin(6.0 * mybu) +
 (e1pow4 *1097.0/512.0) * Math.sin(8.0 * mybu);

        double Q1u = Math.sin(p1u);
        double Q2u = Math.cos(p1u);
        double Q3u = Math.tan(p1u);

        double Ho = (1.0 - b * (Q1u * Q1u));
        double Mo = a*(1.0-b)/Math.sqrt(Ho*Ho*Ho); // Meridian radius
        double Lo = a/Math.sqrt(Ho); // Vertical radius
            
        double Co = b404 * (Q2u * Q2u);
        double Do = (Q3u * Q3u);
            
        // Scale factor
        double d = 0.9996;
            
        double Eo = (y/(Lo*d));
        // Because Fo equals Eo, Eo*Fo*Fo*Fo is Eo⁴ and the pow5 and pow6 terms are the fifth and
        // sixth powers of Eo.
        double Fo = Eo;
            
        double Y_lat = p1u-((Lo*Q3u)/Mo)*
        (((Eo*Eo)/2)-((5+(3*Do)+(10*Co)-(4*(Co*Co))-(9*b404))*(Eo*Fo*Fo*Fo)/24)+((61+(90*Do)+(298*Co)-(3*(Co*Co))-(252*b404)+(45*(Do*Do)))*pow6(Fo)/720));
            
        // The longitude offset is divided by the cosine of the footpoint latitude and added to the
        // central meridian in radians.
        double X_lon = this.centralMeridian + (Eo-((Co+1+(2*Do))*(Eo*Fo*Fo)/6)+((5-(2*Co)+(28*Do)-(3*(Co*Co))+(8*b404)+(24*(Do*Do)))*pow5(Fo)/120))/Q2u;
            
        double lat = toDegrees(Y_lat);
        double lon = toDegrees(X_lon);

        double[] ret = new double[2];
        
        ret[0] = lat;
        ret[1] = lon;

        return ret;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
