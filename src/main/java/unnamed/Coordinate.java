package unnamed;

/**
 * Holds the format table for coordinate output. The 1-based position in formatLabels is the type
 * number that outputType, typeFromName and formatCoordinate use.
 */
public class Coordinate 
{
	public static String [] formatLabels = {
		"DD:MM:SS",	
		"DD:MM.MMMMM",
		"DD.DDDD",
		"DD:MM:SS.SSS",
	    "UTM",
	    "CH1903",
		"UTMREF/MGRS"
	};
	
	/**
	 * Kept in the same order as formatLabels, so one index picks the matching entry in both
	 * arrays.
	 */
	public static String [] formatCodes = {
		"DDMMSS",    
		"DDMM.MMMMM",
		"DD.DDDD",
		"DDMMSS.SSS",
	    "UTM",
	    "CH1903",
		"UTMREF/MGRS"
	};
	
	/**
	 * Shared by every instance. Types 5 to 7 are grid formats that only toString, toDetailedString
	 * and toFormattedString handle; formatCoordinate accepts only 1 to 4.
	 */
	public static int outputType=1;
	
	public static int typeFromName(String name)
	{
		if (name.equals("DD:MM:SS")) return 1;
		if (name.equals("DD:MM.MMMMM")) return 2;
		if (name.equals("DD.DDDD")) return 3;
		if (name.equals("DD:MM:SS.SSS")) return 4;
		if (name.equals("UTM")) return 5;
		if (name.equals("CH1903")) return 6;
		if (name.equals("UTMREF/MGRS")) return 7;
		
		// Unknown names fall back to DD:MM:SS rather than failing.
		return 1;
	}

	/**
	 * Fixed once when the class loads. Every getter and setter branches on it, so no instance can
	 * switch between its own fields and a delegate.
	 */
	private static boolean useDelegate=GpsSource.getSourceType()==2;

	private double latitude;
	private double longitude;
	private float altitude = -1;

	protected Coordinate delegate;
	private static Class delegateClass;
	
	public Coordinate(byte marker) 
	{
		// In delegate mode the class is loaded by reflection and cached in a static field. If
		// loading fails the error is only logged and delegate stays null.
		if (useDelegate)
		{
			try{
				if (null==delegateClass)
				{
					delegateClass=Class.forName("unnamed.JsrGeoPoint");
				}
				this.delegate=(Coordinate)delegateClass.newInstance();
			}
			catch(Throwable t)
			{
				Log.logException("No CoordinateInternal found!",t);
			}

		}
		else
		{
			// Pointing delegate at this lets code that reads target.delegate work in both modes.
			delegate=this;
		}
	}

	/**
	 * Create new coordinate
	 *
	 * @param latitude latitude in WGS84
	 * @param longitude longitude in WGS84
	 * @param altitude altitude in meters, -1 for unknown
	 */
	public Coordinate(double latitude, double longitude, float altitude) 
	{
		// The setters run after the delegate is set up, so their values reach the delegate in
		// delegate mode.
		this((byte) 0);
		setLatitude(latitude);
		setLongitude(longitude);
		setAltitude(altitude);

	}


	/**
	 * Create coordinate from text format, ie "12:34:56" and "22:33:44"
	 *
	 * @param latitude "12:34:56"
	 * @param longitude "22:33:44"
	 */
	public Coordinate(String latitude, String longitude) 
	{
		this(parseCoordinatePart(latitude), parseCoordinatePart(longitude),-1);
	}
	
	/**
	 * Create coordinate from text format, ie "12:34:56,22:33:44"
	 *
	 */
	public Coordinate(String latlong) 
	{
		// Input without a comma, or with the comma first, leaves the point at 0,0, which isDefined
		// reports as undefined.
		this(0.0D,0.0D,-1);
		int cp=latlong.indexOf(",");
		if (cp > 0)
		{
			String lat=latlong.substring(0,cp);
			String lon=latlong.substring(cp+1);			
			setLatitude(parseDms(lat));
			setLongitude(parseDms(lon));
		}
	}
	
	protected Coordinate() 
	{
	}
	
	/**
	 * Creates a coordinate that forwards to the given delegate (only for internal use)
	 *
	 * @param with delegate coordinate
	 */
	Coordinate(Coordinate with) 
	{
		delegate=with;
	}

	public final void copyFrom(Coordinate with) 
	{
		setLatitude(with.getLatitude());
		setLongitude(with.getLongitude());
		setAltitude(with.getAltitude());
	}

	/**
	 * Extends the area whose top-left corner is this coordinate so that it
	 * includes the given point.
	 *
	 * @param topLeft coordinate to include
	 * @return true if extended
	 */
	public final boolean extendNorthWest(Coordinate topLeft) {
		boolean extended = false;
		// Undefined points never widen the box.
		if (topLeft.isDefined()) {
			if (topLeft.getLatitude() > getLatitude()) {
				setLatitude(topLeft.getLatitude());
				extended = true;
			}
			if (topLeft.getLongitude() < getLongitude()) {
				setLongitude(topLeft.getLongitude());
				extended = true;
			}
		}

		return extended;
	}


	/**
	 * Extends the area whose bottom-right corner is this coordinate so that it
	 * includes the given point.
	 *
	 * @param bottomRight coordinate to include
	 * @return true if extended
	 */
	public final boolean extendSouthEast(Coordinate bottomRight) {
		boolean extended = false;
		if (bottomRight.isDefined()) {

			if (bottomRight.getLatitude() < getLatitude()) {
				setLatitude(bottomRight.getLatitude());
				extended = true;
			}
			if (bottomRight.getLongitude() > getLongitude()) {
				setLongitude(bottomRight.getLongitude());
				extended = true;
			}
		}

		return extended;
	}

	public float getAltitude() 
	{
		if (!useDelegate)
		{
			// A NaN altitude reads as 0. The -1 "unknown" marker is returned as it is.
			if (Float.isNaN(altitude)) 
			{
				return 0;
			}
			return altitude;
		}
		else
		{
			return delegate.getAltitude();
			
		}
		
	}

	public double getLatitude() 
	{
		if (!useDelegate)  return latitude;
		else
			return delegate.getLatitude();
	}

	public double getLongitude() 
	{
		if (!useDelegate) return longitude;
		else
			return delegate.getLongitude();
	}

	public void setAltitude(float altitude) 
	{
		if (!useDelegate)
			this.altitude = altitude;
		else
			delegate.setAltitude(altitude);
	}

	public void setLatitude(double latitude) 
	{
		// Latitude may be -90 to 90 inclusive. The check runs before delegating, so the delegate
		// never sees an out-of-range value.
		if (Double.isNaN(latitude) || latitude < -90.0D || latitude > 90.0D) 
		{
			throw new IllegalArgumentException(PathUtil.interleave("0052 Invalid latitude: @", new String[]{"" + latitude}));
		}
		if (!useDelegate)
			this.latitude = latitude;
		else
			delegate.setLatitude(latitude);
	}

	public void setLongitude(double longitude) 
	{
		// Longitude is half-open, from -180 up to but not including 180. A value of 180 is
		// rejected and must be sent as -180.
		if (Double.isNaN(longitude) || longitude < -180.0D || longitude >= 180.0D) 
		{
			throw new IllegalArgumentException(PathUtil.interleave("0053 Invalid longitude: @", new String[]{"" + longitude}));
		}
		if (!useDelegate)
			this.longitude = longitude;
		else
			delegate.setLongitude(longitude);
	}

	public boolean isDefined() 
	{
		double lat = useDelegate ? delegate.getLatitude() : latitude;
		double lon = useDelegate ? delegate.getLongitude(): longitude;
		if (Double.isNaN(lat) || Double.isNaN(lon)) 
		{
			return false;
		}
		// A point counts as undefined when both axes are within 0.1 degrees of zero, as the unset
		// point 0,0 is. For example, lat 47.0 with lon 0.05 is defined.
		boolean isZero = (lat > 0.1D || lat < -0.1D ? false : true) && (lon > 0.1D || lon < -0.1D ? false : true);
		// Longitude exactly -179 or 179 is also treated as undefined.
		return lon == -179.0D || lon ==179.0D ?false:!isZero;
	}

	/**
	 * Returns true if this and given compared coordinate are more than a few
	 * meters apart, so that small changes can be ignored during drawing etc.
	 * 
	 * @param compared
	 * @return true if the coordinates differ
	 */
	public final boolean differsFrom(Coordinate compared) {
		// 0.00003 degrees of latitude is about 3.3 m. Each axis is tested on its own.
		return Math.abs(getLatitude() - compared.getLatitude()) > 0.00003d || Math.abs(getLongitude()
				- compared.getLongitude()) > 0.00003d;
	}
	
	/** Compare this with x coordinate and get the squared distance in µ degrees, or 0 if it overflows
	 * 
	 * @param compared
	 */
	public final int squaredDeltaMicro(Coordinate compared)
	{
		if (compared==null) return 0;
		
		// Differences are in millionths of a degree. An int holds about 2.1e9, so axes about 0.046
		// degrees apart already exceed it when squared.
		int x=(int) (1000000 * (getLatitude() - compared.getLatitude()));
		int y=(int) (1000000 * (getLongitude() - compared.getLongitude()));
		
		long sq=0;
		// Identical points, and sums that do not fit in an int, both return 0.
		if ((sq=(long)x*x+(long)y*y)>0 && sq<=Integer.MAX_VALUE)
		{
			return (int)sq;
		}
		return 0;
	}

	/** Return square of distance in degrees
	 * 
	 * @param compared
	 */
	public final double squaredDistance(Coordinate compared)
	{
		if (compared==null) return 0.0;
		
		double lat1=getLatitude();
		double lon1=getLongitude();
		
		double lat2=compared.getLatitude();
		double lon2=compared.getLongitude();
		
		double distance=(lat1-lat2)*(lat1-lat2)+(lon1-lon2)*(lon1-lon2);
		return distance;
	}
	
	/**
	 * Return scaled distance
	 * @param compared
	 */
	public final double scaledDistance(Coordinate compared)
	{
		if (compared==null) return 0.0;
		
		double lat1=getLatitude();
		double lon1=getLongitude();
		
		double lat2=compared.getLatitude();
		double lon2=compared.getLongitude();
		
		// Distance is measured in units of 1.33e-05 degrees. For example, points 0.000133 degrees
		// apart in latitude only give 10.
		double latDist=(lat1-lat2)/1.33e-05;
		double lonDist=(lon1-lon2)/1.33e-05;

		double distance= (latDist*latDist+lonDist*lonDist);
		return Math.sqrt(distance);
	}
	
	
	/**
	 * Return distance in meters, considering eventually different altitudes
	 * 
	 * @param greatCircle great-circle distance in meters
	 * @param coordinate to target coordinate
	 * @return distance to target in meters w.r.t. altitude
	 */
	public final double distanceWithAltitude(double greatCircle, Coordinate coordinate) {
		float altitude = getAltitude() - coordinate.getAltitude();
		
		// Pythagoras on ground distance and height difference: 300 m ground and 400 m height give
		// 500 m. An altitude of -1 counts as a real height here.
		return Math.sqrt(greatCircle * greatCircle + altitude * altitude);
	}
	
	/**
	 * Compute great-circle distance in metres on a sphere.
	 * Returns 0 if the intermediate cosine is out of range.
	 * 
	 * @param target target to count distance to
	 * @return distance in meters
	 */
	public double greatCircleDistance(Coordinate target) 
	{
		if (!useDelegate) 
		{
			// Reads the target's fields directly. This holds in this branch because the mode is
			// static, so the target stores its values in its fields too.
			double dlon = Math.toRadians(longitude-target.longitude);
			double sc = Math.sin(Math.toRadians(latitude))
					* Math.sin(Math.toRadians(target.latitude))
					+ Math.cos(Math.toRadians(latitude))
							* Math.cos(Math.toRadians(target.latitude))
							* Math.cos(dlon);
			
			// Rounding can push the cosine term just outside [-1, 1]. Such cases return 0 instead
			// of NaN.
			if (sc>1 || sc<-1) return 0;
			
			double angle = MathUtil.acos(sc);
			// Converts degrees of arc to statute miles, then miles to metres at 1609.344 m each.
			double dist = Math.toDegrees(angle) * 60 * 1.1515; 
			return dist * 1609.344;
		}
		else
		{
			return delegate.distanceTo(target.delegate);
		}
	}
	
	/**
	 * @param q Another coordinate. If this has altitude value (pole
	 *      elevation), then this altitude affects the
	 *      calculated distance (so you get exact distance to 3D
	 *      coordinate)
	 */
	public double distanceTo(Coordinate q) 
	{
		if (!useDelegate)
			return distanceWithAltitude(greatCircleDistance(q), q);
		else 
			return delegate.distanceTo(q.delegate);
	}
	
	/**
	 * Returns the bearing in degrees from this coordinate to the given one.
	 *
	 * @param to target coordinate
	 * @return bearing in degrees
	 */
	public float bearingTo(Coordinate to) 
	{
		if (!useDelegate)
		{
			return bearingTo(longitude,latitude,to.longitude,to.latitude);
		}
		else			
			return delegate.bearingTo(to.delegate);
	}
	
	/**
	 * Compute bearing in degrees using Vincenty's formulae, which describes 
	 * distance (and bearing) on an ellipsoid.
	 * 
	 * @param lon1 Longitude of source coordinate.
	 * @param lat1 Latitude of source coordinate.
	 * @param lon2 Longitude of destination coordinate.
	 * @param lat2 Latitude of destination coordinate.
	 * @return bearing in degrees (0-360).
	 */
	private static float bearingTo(double lon1, double  lat1, double  lon2, double  lat2) 
	{
		// Flattening of the ellipsoid, used below to compute the reduced latitudes.
		double f = 1/298.257223563;
		// Degrees to radians. Line 463 divides by the same factor to get back to degrees.
		double lon1Rad = lon1 *0.01745329252D;
		double lat1Rad = lat1 *0.01745329252D;
		double lon2Rad = lon2 *0.01745329252D;
		double lat2Rad = lat2 *0.01745329252D;
		// reduced latitudes: tan U = (1-f) * tan(lat)
		double tanU1=(1-f)*Math.sin(lat1Rad)/Math.cos(lat1Rad);
		double tanU2=(1-f)*Math.sin(lat2Rad)/Math.cos(lat2Rad);
		
		double cosU1=1/Math.sqrt(1+tanU1*tanU1);double sinU1=cosU1*tanU1;
		double cosU2=1/Math.sqrt(1+tanU2*tanU2);
		double cosU1cosU2=cosU1*cosU2;
		double cosU1sinU2=cosU1cosU2*tanU2;
		double sinU1sinU2=cosU1sinU2*tanU1;
		double lambda=lon2Rad - lon1Rad;double lambdaP=0;
		double sinLambda=0;double cosLambda=0;
		double bearingY=0;double bearingX=0;
		double sinSigma=0;double cosSigma=0;
		double sigma=0;
		double sinAlpha=0;double cosSqAlpha=0;
		double cos2SigmaM=0;
		double C=0;
		do
		{
			 sinLambda = Math.sin(lambda); cosLambda = Math.cos(lambda);
			 bearingY = cosU2*sinLambda;
			 bearingX = cosU1sinU2-sinU1*cosU2*cosLambda;
			 sinSigma = Math.sqrt(bearingY*bearingY + bearingX*bearingX);
			    cosSigma = cosU1cosU2*cosLambda + sinU1sinU2;
			    sigma = MathUtil.atan2(sinSigma, cosSigma);
			    sinAlpha = cosU1cosU2 * sinLambda / sinSigma;
			    cosSqAlpha = 1 - sinAlpha*sinAlpha;
			    cos2SigmaM = 2*sinU1sinU2;
			    if (cosSqAlpha>0) cos2SigmaM = cosSigma - cos2SigmaM/cosSqAlpha;
			    C = f/16*cosSqAlpha*(4+f*(4-3*cosSqAlpha));
			    lambdaP = lambda;
		    lambda = (1-C) * f * sinAlpha *
		        (sigma + C*sinSigma*(cos2SigmaM+C*cosSigma*(-1+2*cos2SigmaM*cos2SigmaM))) + lon2Rad - lon1Rad;
		    
		}
		// this condition never holds, so only a single pass is made
		while ((Math.abs(lambdaP-lambda)<=-12.5D));

		double bearing=  MathUtil.atan2(bearingY, bearingX);
		bearing=bearing/0.01745329252D;
		// Maps atan2's (-180, 180] result to the range 0 to 360.
		if (bearing < 0) 
		{
			bearing += 360;
		}
		// At a pole the computed direction has no meaning, so it is overridden: south from the
		// north pole, north from the south pole.
		if (lat1==90)
		{
			bearing=180;
		}
		else
		{
			if (lat1==-90)
			{
				bearing=0;
			}
		}

		return (float)bearing;
	}

	
	/**
	 * Is this coordinate inside rectangle?
	 *
	 * @param topLeft top left coordinate of rectangle
	 * @param bottomRight bottomRight coordinate of rectangle
	 * @return true if coordinate is inside rectangle, false otherwise
	 */
	public final boolean isWithinBox(Coordinate topLeft, Coordinate bottomRight) 
	{
		double latitude = getLatitude();
		double longitude = getLongitude();
		// The bounds are strict, so points on an edge are outside. A null corner gives false.
		if (topLeft != null
				&& bottomRight != null
				&& topLeft.getLatitude() > latitude && bottomRight.getLatitude() < latitude
				&& topLeft.getLongitude() < longitude && bottomRight.getLongitude() > longitude) 
		{
			return true;
		}
		return false;
	}

	/**
	 * Is this coordinate "inside" path counted by ray tracing method?
	 *
	 * @param c1 one of the path's endpoints
	 * @param c2 second path or next point in path
	 * @param c3 third path or previous point in path
	 *
	 * @return true if this coordinate is inside (up-right) from path
	 *
	 */
	public final boolean isInsidePolygonRay(Coordinate c1, Coordinate c2, Coordinate c3) {
		// translate others from this
		double is_latitude = this.getLatitude();
		double is_longitude = this.getLongitude();

		double p1_latitude = c1.getLatitude();
		double p1_longitude = c1.getLongitude();
		
		double p2_latitude = c2.getLatitude();
		double p2_longitude = c2.getLongitude();
		
		double p3_latitude = c3.getLatitude(); 
		double p3_longitude = c3.getLongitude(); 

		// drawing ray against x-axis (latitude or S-N)
		if (p1_latitude < p2_latitude) {
			
			p1_latitude = p1_latitude + (Math.abs(p1_latitude - p2_latitude) / Math.abs(p1_longitude - p2_longitude)
					* Math.abs(p2_longitude - is_longitude));
		}
		
		if (p3_longitude < p2_longitude) {
			
			p3_longitude = p3_longitude + ((Math.abs(p3_longitude - p2_longitude) / Math.abs(p2_latitude - p3_latitude)
					* Math.abs(p2_latitude - is_latitude)));
		}

		// Strict comparisons, so a point lying on an edge counts as outside.
		if ((p1_latitude > is_latitude) && (p3_latitude < is_latitude) && (p1_longitude < is_longitude) && (p3_longitude > is_longitude))					
		return true;
	else
		return false;

	
}

	/**
	 * Return string containing longitude and latitude. Format depends on
	 * outputType static setting in this class.
	 * 
	 * @return Longitude and latitude in string.
	 */
	public final String toDetailedString() 
	{
		StringBuffer buf = new StringBuffer();
		if (isDefined()) 
		{
			if(outputType==5)    // utm output
			{
				buf.append(GridConverter.formatUtm(this.getLatitude(),this.getLongitude(),'\n'));
			}
			else
			if(outputType==7)    // mgrs output
			{
				buf.append(GridConverter.formatMgrs(this.getLatitude(),this.getLongitude(),true,'\n'));
			}
			else
			if(outputType==6)    // swiss grid
			{
				buf.append(SwissGridProjection.formatCoordinates(this.getLatitude(), this.getLongitude(),'\n'));
			}
			else           //normal output
			{
				// Uses newlines between parts, while toString separates with spaces.
				buf.append("Länge ");
				buf.append(formatCoordinate(getLongitude(), outputType));
				buf.append("\nBreite ");
				buf.append(formatCoordinate(getLatitude(), outputType));
			}
			// Truncated to whole metres. An altitude of 0 or NaN is not printed.
			int alt = (int) getAltitude();
			if (alt != 0) 
			{
				buf.append("\nHöhe ");
				buf.append(String.valueOf(alt));
			}
		}
		return buf.toString();
	}
	
	/** 
	 * Return formatted string with coordinates and elevation.
	 * @return coordinates followed by " H" and the elevation, if known
	 */
	public final String toStringWithHeight() 
	{
		String s=this.toString();
		// This works because toString returns this exact literal for undefined points.
		if (s != "Undefined")
		{ 
		    int alt = (int) getAltitude();
		    if (alt != 0) 
		    {
		        s += " H" + String.valueOf(alt);
		    }
		}
		return s;
	}
	
		
	/**
	 * Return String, containing latitude and longitude, formatted with
	 * the set output type.
	 *
	 * @return String, describing latitude and longitude.
	 */
	public String toString() 
	{
		if (isDefined()) 
		{
			if(outputType==5)    // utm output
			{
				return GridConverter.formatUtm(this.getLatitude(),this.getLongitude(),' ');
			}
			else
			if(outputType==7)    // mgrs output
			{
				return GridConverter.formatMgrs(this.getLatitude(),this.getLongitude(),true,' ');
			}
			else
			if(outputType==6)    // swiss grid
			{
				return SwissGridProjection.formatCoordinates(this.getLatitude(), this.getLongitude(),' ');
			}
			else           //normal output
			{
				StringBuffer buf = new StringBuffer(32);
				buf.append("La");
				buf.append(formatCoordinate(getLatitude(), outputType));
				buf.append(" Lo");
				buf.append(formatCoordinate(getLongitude(), outputType));
				return buf.toString();
			}
		}
		return "Undefined";
	}

	/**
	 * Any exception, including formatCoordinate rejecting a type outside 1 to 4, is logged.
	 * Whatever was appended so far is returned.
	 */
	public final String toFormattedString(int type) {
		StringBuffer buf = new StringBuffer();
		try {
			if( type==5)
			{
				double coords[]=GridConverter.toUtm(this.getLatitude(),this.getLongitude());
				buf.append(String.valueOf( (int)coords[1]));
				buf.append(",");
				buf.append(String.valueOf( (int)coords[0]));
							
			}
			else
			if (type==6)
			{
				double coords[]=SwissGridProjection.toSwiss(this.getLatitude(),this.getLongitude());
				buf.append(String.valueOf( (int)coords[1]));
				buf.append(",");
				buf.append(String.valueOf( (int)coords[0]));
			}
			else
			{
				
				buf.append(formatCoordinate(getLatitude(), type));
				buf.append(",");
				buf.append(formatCoordinate(getLongitude(), type));
			}
			
			
		} catch (Exception e)
		{
			Log.logException("Format Err",e);
		}
		return buf.toString();
	}


	public Coordinate copy() {
		// The placeholder values are overwritten straight away. They only satisfy the constructor.
		Coordinate ret = new Coordinate(0.0,0.0,0);
		ret.setLatitude(getLatitude());
		ret.setLongitude(getLongitude());
		ret.setAltitude(getAltitude());
		return ret;
	}

	/**
	 * Parse coordinate part in DMS format.
	 *
	 * @return double value parsed.
	 * @param text coordinate in form nn:nn:nn (ie. 016:50:37)
	 */
	private static double parseDms(String text) 
	{
		// At most three pieces: degrees, minutes and seconds. Missing parts count as zero.
		String[] pieces = PathUtil.split(text, ':', 3);
		float sign = 1.0F;
		float value = Float.valueOf(pieces[0]).floatValue();
		// Only the degrees carry a sign, and it applies to the whole value: "-12:30" gives -12.5.
		if (value < 0.0F) 
		{
			value = -value;
			sign = -1.0F;
		}
		float minutes = 0.0F;
		float seconds = 0.0F;
		if (pieces.length >= 2) 
		{
			minutes = Float.valueOf(pieces[1]).floatValue();
		}
		if (pieces.length >= 3) 
		{
			seconds = Float.valueOf(pieces[2]).floatValue();
		}
		return sign * (value + (minutes / 60.0F) + (seconds / 3600.0F));
	}

	/**
	 * Tries to parse the given text as a longitude or latitude. The result is
	 * returned as a double. Valid formats are DD:MM:SS(.SS) and DD:MM.MMMMM
	 *
	 * @param text the to be parsed text
	 * @return the result as a double
	 */
	private static double parseCoordinatePart(String text) 
	{
		if( text == null ) throw new NullPointerException();
		text = text.trim();
		
		int firstColon;  // position of the ':' after the degrees
		int secondColon; // position of the ':' after the minutes, if any
		int value; // degrees value (DD). Max. 180
		int sign = 1;               // sign as +1 or -1
		int format = 1;             // 1: DD:MM:SS, 2: DD:MM.MMMMM


		// The shortest accepted form, such as "1:23", has four characters.
		if (text.length() < 4) 
			throw new IllegalArgumentException("Coordinate should have 3 parts, actual: "+ text.length() + " : "+ text);

		char lastChar = text.charAt(text.length() - 1);

		// A trailing dot, letter or hemisphere letter is rejected here.
		if (lastChar < '0' || lastChar > '9') 
		{
			throw new IllegalArgumentException("Last character is not between 0-9! " + lastChar);
		}

		firstColon = text.indexOf(':');
		if (firstColon <= 0)
			throw new IllegalArgumentException("S1");

		//test leading zeros: 0D: and -0D:
		if( firstColon > 1 && text.charAt(0) == '0' || firstColon > 2 && text.charAt(0) == '-' && text.charAt(1) == '0') 
			throw new IllegalArgumentException("S2");

		try 
		{
			value = Integer.parseInt(text.substring(0, firstColon)); 
			if (value > 180 || value < -180) 
				throw new IllegalArgumentException("Value should be between -180 and 180! : " + value);

			// The sign is taken from the text, not the parsed number, because "-0" parses to 0.
			// This way "-0:30" gives -0.5.
			if (text.startsWith("-")) { sign = -1;  value =  -value; }

			secondColon = text.indexOf(':', firstColon + 1);
			if (secondColon <= 0) 
			{
				format = 2;
				secondColon = text.length();
			}

			if (format == 2)
			{
				//DD:MM.MMMMM
				String min_string = text.substring(firstColon + 1, text.length());
				// Minutes need two integer digits and at most eight characters in total, as in
				// "30.12345". "12:30.5" gives 12.508333.
				if (min_string.length() < 2) 
					throw new IllegalArgumentException("Length < 2 \"" + min_string + "\"");
				if (min_string.length() > 2 && min_string.charAt(2) != '.') 
					throw new IllegalArgumentException("Missing . at 2 " + min_string);

				char c = min_string.charAt(0);
				if (c < '0' || c > '9') 
					throw new IllegalArgumentException("minIntChar1 character is not between 0-9! " + c);

				c = min_string.charAt(1);
				if (c < '0' || c > '9') 
					throw new IllegalArgumentException("minIntChar2 character is not between 0-9! " + c);

				if (min_string.length() > 8) 
					throw new IllegalArgumentException("Length>8 " + min_string.length());

				double minutes_d = Double.parseDouble(min_string);
				if (minutes_d >= 60 || minutes_d < 0) 
					throw new IllegalArgumentException("Minutes and seconds must be 0-59!");

				double value_d = sign * (value + minutes_d / 60.0);
				// This format accepts exactly 180. The DD:MM:SS path below rejects it.
				if (value_d > 180 || value_d < -180) 
					throw new IllegalArgumentException("S3");
				return value_d;
			}

			//DD:MM:SS
			if (secondColon - (firstColon + 1) < 2) 
				throw new IllegalArgumentException("S4");

			String min_sec = text.substring(firstColon + 1, secondColon);
			if (min_sec.length() > 2 && min_sec.charAt(2) != '.') 
				  throw new IllegalArgumentException("S5");

			char c = min_sec.charAt(0);
			if (c < '0' || c > '9') 
				throw new IllegalArgumentException("S6");
			
			c = min_sec.charAt(1);
			if (c < '0' || c > '9') 
				throw new IllegalArgumentException("S7");

			int min = Integer.parseInt(min_sec);
			if (min > 59 || min < 0) { throw new IllegalArgumentException("S8"); }

			String sec_string = null;
			double sec = 0;
			if (secondColon != text.length()) 
			{
				sec_string = text.substring(secondColon + 1, text.length());
				if (sec_string.length() < 2) throw new IllegalArgumentException("S9");
				if (sec_string.length() > 2 && sec_string.charAt(2) != '.') throw new IllegalArgumentException();
				c = sec_string.charAt(0);
				if (c < '0' || c > '9') 
				{
					throw new IllegalArgumentException("S10");
				}
				c = sec_string.charAt(1);
				if (c < '0' || c > '9') 
				{
					throw new IllegalArgumentException("S11");
				}
				sec = Double.parseDouble(sec_string);
				if (sec >= 60 || sec < 0) 
				{
					throw new IllegalArgumentException("S13");
				}
			}
			// For example, "12:34:56" gives 12 + 34/60 + 56/3600 = 12.582222.
			double value_d = sign * (value + min / 60.0 + sec / 3600.0);
			if (value_d >= 180 || value_d < -180) 
			{
				throw new IllegalArgumentException("S14");
			}
			return value_d;
		}
		catch (NumberFormatException e) 
		{
			// Callers see only "S16" for number errors and "S17" plus the wrapped exception for
			// everything else, including the checks above.
			throw new IllegalArgumentException("S16");
		}
		catch (Exception e) 
		{
			throw new IllegalArgumentException("S17" + e);
		}
	}

	/**
	 * Formats longitude (or latitude) into String, formated either as DMS
	 * (DD:MM:SS or DD:MM:SS.SSS), DD:MM.MMMMM or decimal degrees.
	 * Only longitudes or latitudes are allowed.
	 *
	 * @param degrees
	 *            double to be formatted.
	 * @param refoutType
	 *            Define how degrees are formatted. Follow static format type
	 *            definitions.
	 * @return Longitude    or latitude coded as string.
	 */
	public static String formatCoordinate(double degrees, int refoutType) 
	{
		// Uses the same half-open range as setLongitude, so 180 is rejected here too.
		if (degrees < -180 || degrees >= 180|| Double.isNaN(degrees)) 
		{
			throw new IllegalArgumentException();
		}
		StringBuffer buf = new StringBuffer(16);
		int sign = (degrees < 0.0D) ? 1 : 0; // sign of degrees (-/+ = 1/0)
		double Coord_abs = Math.abs(degrees);
		if(refoutType==2)      // {"DD:MM.MMMMM"}
		{
			// Counts in units of 1e-5 minute. For 12.508333: 75049998 gives 12 degrees, 30 minutes
			// and 49998, printed as "12:30.49998".
			int minutija= (int)Math.floor((6e6 * Coord_abs) + 0.5D);
			int degs=minutija/6000000;
			int mins = (minutija/100000)-(degs*60);
			int secs = (minutija)- (degs*6000000 + mins*100000);
			buf.append(sign == 1 ? "-" : "");    //sign
			buf.append(degs);
			buf.append(":");
			buf.append(mins < 10 ? "0" : "");
			buf.append(mins);
			buf.append(".");
			if(secs !=0)
			{
				// The fraction is padded to five digits before trailing zeros are stripped. For
				// example, 500 prints as ".005", and a zero fraction prints as ".0".
				if(secs<10) buf.append("0000");       //fill nulls to left
				else if(secs<100) buf.append("000");
				else if(secs<1000) buf.append("00");
				else if(secs<10000) buf.append("0");
				while(secs%10==0) secs/=10;         //remove nulls to right
			}
			buf.append(secs);
		}
		else if (refoutType == 1 || refoutType==4)
		{
			//{"DD:MM:SS","DD:MM:SS.SSS"}
			// Round degrees, minutes and seconds (in milliseconds of a degree's second)
			
			int sekuntija= (int)Math.floor((3.6e6 * Coord_abs) + 0.5D);
			
			int degs = sekuntija/3600000;
			int mins = (sekuntija/60000) - (degs * 60);

			int secs_val = (sekuntija % 60000)/1000;// rounded seconds value
			int secs_val_mils = sekuntija -( sekuntija/1000) *1000;

			buf.append(sign == 1 ? "-" :  "");
			buf.append(degs);
			buf.append(":");
			buf.append((mins < 10) ? "0" : "");
			buf.append(mins);
			buf.append(":");
			buf.append((secs_val < 10)?"0":"");
			buf.append(secs_val);
			buf.append((refoutType == 4 && secs_val_mils != 0)?".":"");
			
			// Milliseconds are printed only for type 4, with trailing zeros removed.
			if ((secs_val_mils != 0) && refoutType == 4) // we have mils and want to print them...
			{
				if(secs_val_mils<10)
				{
					buf.append("00");
				}
				else if(secs_val_mils<100)
				{
					buf.append("0");
				}

				while(secs_val_mils%10==0) 
					secs_val_mils/=10;
				buf.append(secs_val_mils);
			}
		}
		else if(refoutType == 3)
		{
			// Truncates toward zero instead of rounding, using the signed value. For example,
			// -12.34567 gives -12.3456.
			int decimals= (int)((degrees)*10000);
			
			double truncated = ((double) decimals / 10000d);

			buf.append("" + truncated);
		}
		else
		{
				throw new IllegalArgumentException("OutputType "+refoutType);
		}
		return buf.toString();
	}
}
