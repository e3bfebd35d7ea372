package unnamed;

/**
 * The Class Coordinate2.
 */
public class Coordinate2 {

	/** The supported format names. */
	public static String formats[] = { "DD:MM:SS", "DD:MM.MMMMM",
			"DD.DDDD", "DD:MM:SS.SSS" };

	/** The Constant DD_MM_SS. */
	public static final int DD_MM_SS = 1;

	/**
	 * Parse format type.
	 * 
	 * @param s
	 *            the s
	 * @return the int
	 */
	public static int parseFormatType(String s) {
		// Unknown names fall back to DD_MM_SS, and a null name throws NullPointerException. The
		// positions in formats do not match the type numbers: "DD.DDDD" is at index 2 but maps to
		// type 4.
		if (s.equals("DD:MM:SS"))
			return DD_MM_SS;
		else if (s.equals("DD:MM.MMMMM"))
			return DD_MM_MMMMM;
		else if (s.equals("DD.DDDD"))
			return DD_DDDD;
		else if (s.equals("DD:MM:SS.SSS"))
			return DD_MM_SS_SSS;
		else
			return DD_MM_SS;
	}

	/** The Constant DD_MM_MMMMM. */
	public static final int DD_MM_MMMMM = 2;

	/** The Constant DD_MM_SS_SSS. */
	public static final int DD_MM_SS_SSS = 3;

	/** The Constant DD_DDDD. */
	public static final int DD_DDDD = 4;

	/** The format type used by toString, one of 1 to 4. */
	public static int format = 1;

	/**
	 * Instantiates a new coordinate2.
	 * 
	 * @param latitude
	 *            the latitude
	 * @param longitude
	 *            the longitude
	 * @param altitude
	 *            the altitude
	 */
	public Coordinate2(double latitude, double longitude, float altitude) {

		// useInternal is fixed once at class load. When it is set, every getter and setter
		// forwards to internal, so internal must be assigned before the setters below run.
		if (useInternal) {

			try {

				// The loaded class must extend Coordinate2 and be instantiable without arguments;
				// otherwise the error is logged here.
				internal = (Coordinate2) Class.forName("unnamed.GpsPoint").newInstance();

			} catch (Throwable e) {

				Log.logException("No CoordinateInternal found!", e);

			}

		} else {

			internal = this;
		}
		// The setters validate their ranges and throw IllegalArgumentException for latitudes
		// outside -90..90 or longitudes outside -180..<180.
		setLatitude(latitude);
		setLongitude(longitude);
		setAltitude(altitude);
	}

	/**
	 * Instantiates a new coordinate2.
	 * 
	 * @param deg1text
	 *            the deg1text
	 * @param deg2text
	 *            the deg2text
	 */
	public Coordinate2(String deg1text, String deg2text) {
		// The first text is the latitude and the second the longitude. -1.0F is the altitude these
		// constructors use when none is given.
		this(parseDegrees(deg1text), parseDegrees(deg2text), -1.0F);
	}

	/**
	 * Instantiates a new coordinate2.
	 * 
	 * @param text
	 *            the text
	 */
	public Coordinate2(String text) {
		// Text is split at the first comma. Without a comma after position 0 the point stays at
		// 0,0, which isDefined reports as undefined.
		this(0, 0, -1.0F);
		int commaPos = text.indexOf(",");
		if (commaPos > 0) {
			String l = text.substring(0, commaPos);
			String g = text.substring(commaPos + 1);
			setLatitude(parseDegrees(l));
			setLongitude(parseDegrees(g));
		}
	}

	/**
	 * Instantiates a new coordinate2.
	 */
	protected Coordinate2() {
	}

	/**
	 * Copy from.
	 * 
	 * @param o
	 *            the o
	 */
	public final void copyFrom(Coordinate2 o) {
		// Altitude passes through the int getter, so fractions are lost, e.g. 12.9 becomes 12.
		setLatitude(o.getLatitude());
		setLongitude(o.getLongitude());
		setAltitude((float) o.getAltitude());
	}

	/**
	 * Sets the min.
	 * 
	 * @param o
	 *            the o
	 * @return true, if successful
	 */
	public final boolean updateMin(Coordinate2 o) {
		// Each axis is lowered independently, so repeated calls give the south-west-low corner of
		// a bounding box, not one of the given points.
		boolean updated = false;
		if (o.getLatitude() < getLatitude()) {
			setLatitude(o.getLatitude());
			updated = true;
		}
		if (o.getLongitude() < getLongitude()) {
			setLongitude(o.getLongitude());
			updated = true;
		}
		if (o.getAltitude() < getAltitude()) {
			setAltitude((float) o.getAltitude());
			updated = true;
		}
		return updated;
	}

	/**
	 * Sets the max.
	 * 
	 * @param o
	 *            the o
	 * @return true, if successful
	 */
	public final boolean updateMax(Coordinate2 o) {
		// Each axis is raised independently, giving the opposite bounding-box corner to updateMin.
		boolean updated = false;
		if (o.getLatitude() > getLatitude()) {
			setLatitude(o.getLatitude());
			updated = true;
		}
		if (o.getLongitude() > getLongitude()) {
			setLongitude(o.getLongitude());
			updated = true;
		}
		if (o.getAltitude() > getAltitude()) {
			setAltitude((float) o.getAltitude());
			updated = true;
		}
		return updated;
	}

	/**
	 * Gets the altitude.
	 * 
	 * @return the altitude
	 */
	public int getAltitude() {
		// Truncates toward zero: 12.9 gives 12 and -0.5 gives 0. Without delegation, NaN is
		// reported as 0.
		float ret;
		if (!useInternal) {
			if (Float.isNaN(altitude)) {
				return 0;
			}
			ret = altitude;
		} else {
			ret = internal.getAltitude();
		}
		return (int) ret;
	}

	/**
	 * Gets the latitude.
	 * 
	 * @return the latitude
	 */
	public double getLatitude() {
		if (!useInternal) {
			return latitude;
		} else {
			return internal.getLatitude();
		}
	}

	/**
	 * Gets the longitude.
	 * 
	 * @return the longitude
	 */
	public double getLongitude() {
		if (!useInternal) {
			return longitude;
		} else {
			return internal.getLongitude();
		}
	}

	/**
	 * Sets the altitude.
	 * 
	 * @param alt
	 *            Altitude.
	 */
	public void setAltitude(float alt) {
		if (!useInternal) {
			altitude = alt;
		} else {
			internal.setAltitude(alt);
		}
	}

	/**
	 * Sets the latitude.
	 * 
	 * @param d
	 *            the new latitude
	 */
	public void setLatitude(double d) {
		// NaN needs its own test because every comparison with NaN is false. The latitude range
		// includes both poles.
		if (Double.isNaN(d) || d < -90 || d > 90) {
			throw new IllegalArgumentException(
					TextTools.format("0052 Invalid latitude: @", new String[] { d + "" }));
		} else {
			if (!useInternal) {
				latitude = d;
			} else {
				internal.setLatitude(d);
			}
		}
	}

	/**
	 * Sets the longitude.
	 * 
	 * @param d
	 *            the new longitude
	 */
	public void setLongitude(double d) {
		// The range is half-open: -180 is accepted, 180 is rejected. This matches
		// formatCoordinate.
		if (Double.isNaN(d) || d < -180 || d >= 180) {
			throw new IllegalArgumentException(
					TextTools.format("0053 Invalid longitude: @", new String[] { d + "" }));
		} else {
			if (!useInternal) {
				longitude = d;
			} else {
				internal.setLongitude(d);
			}
		}
	}

	/**
	 * Checks whether this coordinate is defined.
	 * 
	 * @return True if the latitude differs from zero by more than 0.1.
	 */
	public boolean isDefined() {
		// Only latitude counts. Anything within 0.1 degree of the equator, about 11 km, reads as
		// undefined, including the default 0,0.
		if (!useInternal) {
			return (latitude > 0.1 || latitude < -0.1);
		} else {
			return (internal.getLatitude() > 0.1 || internal.getLatitude() < -0.1);
		}
	}

	/**
	 * Checks whether latitude or longitude differ by more than 0.00003
	 * degrees.
	 * 
	 * @param oc
	 *            the oc
	 * @return true, if successful
	 */
	public final boolean differsFrom(Coordinate2 oc) {
		// 0.00003 degrees of latitude is about 3.3 m.
		if (Math.abs(getLatitude() - oc.getLatitude()) > 0.00003
				|| Math.abs(getLongitude() - oc.getLongitude()) > 0.00003) {
			return true;
		}
		return false;

	}

	/**
	 * Returns the distance in meters to the given Coordinate.
	 * 
	 * @param to
	 *            the to
	 * @return the double
	 */
	public double distanceTo(Coordinate2 to) {
		if (!useInternal) {
			double theta = getLongitude() - to.getLongitude();
			double dist = TrigMath.acos(Math.sin(Math.toRadians(getLatitude()))
					* Math.sin(Math.toRadians(to.getLatitude()))
					+ Math.cos(Math.toRadians(getLatitude()))
					* Math.cos(Math.toRadians(to.getLatitude()))
					* Math.cos(Math.toRadians(theta)));
			dist = Math.toDegrees(dist);
			// Degrees to arc minutes (nautical miles), then to statute miles, then to metres. One
			// degree gives about 111,190 m.
			dist *= 60;
			dist = dist * 1.1515 * 1609.344;
			return dist;
		} else {
			// With delegation, to.internal must exist, so both points must have been built while
			// useInternal was set.
			return internal.distanceTo(to.internal);
		}
	}

	/**
	 * A true bearing from a coordinate to another function. This takes in
	 * account the ellipsiodal shape of the earth while in the other one we
	 * consider the earth to be a sphere.
	 * 
	 * @param to
	 *            the to
	 * @return The true bearing from this to b. (00 .. 360)
	 */
	public float bearingTo(Coordinate2 to) {
		if (!useInternal) {

			// Vincenty inverse formula
			Coordinate2 b = to;
			Coordinate2 a = this;
			double lat1 = getLatitude();
			double lon1 = a.getLongitude();
			double lat2 = b.getLatitude();
			double lon2 = b.getLongitude();
			double bearing;
			// This equals 1/298.257223563.
			final double f = 0.0033528106647474805; /* Earth WGS 84 flattening */
			// An absolute value is never below -12.5, so the loop condition is always false and
			// the loop body runs exactly once.
			final double eps = -12.5;
			double lambda1, phi1;
			double lambda2, phi2;
			double lambda, lambdaP;
			double tanU1, tanU2;
			double cosU1, sinU1, cosU2;
			double cosu1xcosu2;
			double cosu1xsinu2;
			double sinu1xsinu2;
			double term1, term2;

			// 0.01745329252 is pi/180, converting degrees to radians.
			lambda1 = lon1 * 0.01745329252;
			phi1 = lat1 * 0.01745329252;

			lambda2 = lon2 * 0.01745329252;
			phi2 = lat2 * 0.01745329252;

			// Reduced latitudes: tan U = (1 - f) tan(phi).
			tanU1 = (1 - f) * Math.sin(phi1) / Math.cos(phi1);
			tanU2 = (1 - f) * Math.sin(phi2) / Math.cos(phi2);

			cosU1 = 1 / Math.sqrt(1 + tanU1 * tanU1);
			sinU1 = cosU1 * tanU1;
			cosU2 = 1 / Math.sqrt(1 + tanU2 * tanU2);

			cosu1xcosu2 = cosU1 * cosU2;
			// Multiplying by tanU2 turns cosU2 into sinU2, so cosu1xsinu2 is cosU1*sinU2 and
			// sinu1xsinu2 is sinU1*sinU2 without extra sine calls.
			cosu1xsinu2 = cosu1xcosu2 * tanU2;
			sinu1xsinu2 = cosu1xsinu2 * tanU1;

			lambda = lambda2 - lambda1;
			do {
				double sinLambda = Math.sin(lambda);
				double cosLambda = Math.cos(lambda);
				term1 = cosU2 * sinLambda;
				term2 = cosu1xsinu2 - sinU1 * cosU2 * cosLambda;
				double sinsigma = Math.sqrt(term1 * term1 + term2 * term2);
				double cossigma = cosu1xcosu2 * cosLambda + sinu1xsinu2;
				double sigma = TrigMath.atan2(sinsigma, cossigma);
				double sinAlpha = cosu1xcosu2 * sinLambda / sinsigma;
				double cosSqAlpha = -sinAlpha * sinAlpha + 1;
				double _2sigmaM = sinu1xsinu2 + sinu1xsinu2;
				if (cosSqAlpha > 0.0) {
					_2sigmaM = (-_2sigmaM / cosSqAlpha) + cossigma;
				} // end if
				double cos2 = _2sigmaM * _2sigmaM * 2 - 1;

				double c = (((-3 * cosSqAlpha) + 4) * f + 4) * cosSqAlpha * f / 16;
				lambdaP = lambda;
				lambda = (1 - c) * (((cos2 * cossigma * c) + _2sigmaM)
						* sinsigma * c + sigma) * sinAlpha * f + lambda2
						- lambda1;
			} while (Math.abs(lambdaP - lambda) <= eps);

			// term1 and term2 come from the last pass of the loop. atan2 gives -180..180 degrees,
			// and negatives are shifted into 0..360.
			bearing = TrigMath.atan2(term1, term2);
			bearing /= 0.01745329252;

			if (bearing < 0) {

				bearing += 360.0f;
			}
			// From a pole every direction is fixed: due south from the north pole, due north from
			// the south pole.
			if (lat1 == 90.) {

				bearing = 180;
			} else if (lat1 == -90.) {

				bearing = 0;
			}
			return (float) bearing;

		} else {
			return internal.bearingTo(to.internal);
		}
	}

	/**
	 * Checks if is between.
	 * 
	 * @param c1
	 *            the c1
	 * @param c2
	 *            the c2
	 * @return true, if is between
	 */
	public final boolean isBetween(Coordinate2 c1, Coordinate2 c2) {
		// c1 must be the north-west corner and c2 the south-east corner. The comparisons are
		// strict, so points on an edge are outside. A null corner gives false.
		if (c1 != null && c2 != null && c1.getLatitude() > getLatitude()
				&& c2.getLatitude() < getLatitude()
				&& c1.getLongitude() < getLongitude()
				&& c2.getLongitude() > getLongitude()) {
			return true;
		}
		return false;
	}

	/**
	 * Gets a String representation of this Coordinate.
	 * 
	 * @return "Lat ... Lon ..." in the current format, or "Undefined".
	 */
	public String toString() {
		// format is static, so changing it affects toString on every instance.
		if (this.isDefined()) {
			StringBuffer sb = new StringBuffer(32);
			sb.append("Lat ");
			sb.append(formatCoordinate(getLatitude(), format));
			sb.append(" Lon ");
			sb.append(formatCoordinate(getLongitude(), format));
			return sb.toString();
		} else {
			return "Undefined";
		}
	}

	/**
	 * Unlike toString, this skips the isDefined check. Types 1 and 2 give "lat,lon" text the
	 * String constructor reads back. Type 3 ends in a bare '.' when its fraction is zero, and type
	 * 4 has no colon; parseDegrees rejects both.
	 */
	public String format(int formatType) {
		StringBuffer sb = new StringBuffer();
		sb.append(formatCoordinate(getLatitude(), formatType));
		sb.append(",");
		sb.append(formatCoordinate(getLongitude(), formatType));
		return sb.toString();
	}

	/** The altitude. */
	private float altitude = -1.0F;

	/** The latitude. */
	private double latitude;

	/** The longitude. */
	private double longitude;

	/** The internal. */
	protected Coordinate2 internal;

	/**
	 * Whether coordinate values are delegated to the internal implementation.
	 */
	private static boolean useInternal = (GpsSource.getSourceType() == 2);

	/**
	 * Parse the coordinate as String.
	 * 
	 * @param coordinateStr
	 *            e.g. "52:34.12345"
	 * @return coordinate number
	 */
	public static double parseCoordinate(String coordinateStr) {
		// Parsing uses float, so only about 7 significant digits survive: "52:34.12345" gives
		// about 52.56872. The sign of the degrees is not applied to minutes or seconds.
		String[] sFactor = TextTools.split(coordinateStr, COL, 3);
		float degree = Float.valueOf(sFactor[0]).floatValue();
		float minute = 0f;
		float second = 0f;
		if (sFactor.length >= 2) {
			minute = Float.valueOf(sFactor[1]).floatValue();
		}
		if (sFactor.length >= 3) {
			second = Float.valueOf(sFactor[2]).floatValue();
		}
		return degree + (minute / 60) + (second / 3600);
	}

	/**
	 * Parses the degrees.
	 * 
	 * @param deg
	 *            a String of formats, seperated by colon: DDD:MM:SS or
	 *            DDD:MM.MMM
	 * @return the parsed value in degrees
	 */
	private static double parseDegrees(String deg) {
		if (deg == null) {
			throw new NullPointerException();
		}
		String degrees = deg.trim();
		// The shortest accepted form is four characters, such as "1:00".
		if (degrees.length() < 4) {
			throw new IllegalArgumentException(
					"Coordinate should have 3 parts, actual: "
							+ degrees.length() + " : " + degrees);
		}
		// A trailing '.' or ':' is rejected here, before any field is split.
		char chDecDegIntPart1 = degrees.charAt(degrees.length() - 1);
		if (chDecDegIntPart1 < '0' || chDecDegIntPart1 > '9') {
			throw new IllegalArgumentException(
					"Last character is not between 0-9! " + chDecDegIntPart1);
		}
		try {
			int pos1stColon = degrees.indexOf(':');
			// A colon is required, so plain decimal degrees are rejected. Leading zeros such as
			// "05:" or "-05:" are rejected, while "0:" and "-0:" are allowed.
			if (pos1stColon < 1) {
				throw new IllegalArgumentException("S1");
			} else if (pos1stColon > 1 && degrees.charAt(0) == '0'
					|| pos1stColon > 2 && degrees.charAt(0) == '-'
							&& degrees.charAt(1) == '0') {
				throw new IllegalArgumentException("S2"); // leading zero!
			}
			// ══════════════════════════════════════════════════════════════════
			// * The whole part. If it is beyond -180 to 180, throw an error.
			// ══════════════════════════════════════════════════════════════════
			int wholepart = Integer.parseInt(degrees.substring(0, pos1stColon));
			if (wholepart > 180 || wholepart < -180) {
				throw new IllegalArgumentException(
						"Value should be between -180 and 180! : " + wholepart);
			}
			int factor = 1;
			// The sign comes from the leading '-', not from wholepart, so "-0:30" still gives
			// -0.5.
			if (degrees.startsWith("-")) {
				factor = -1;
				wholepart = -wholepart;
			}
			// ══════════════════════════════════════════════════════════════════
			// * Decide whether it is ddd:mm.mmm or ddd:mm:ss
			// ══════════════════════════════════════════════════════════════════
			int formatType = 1;
			// Without a second colon the text is read as DD:MM.MMMMM.
			int pos2ndColon = degrees.indexOf(':', pos1stColon + 1);
			if (pos2ndColon < 1) {
				formatType = 2;
				pos2ndColon = degrees.length();
			}
			if (formatType == 2) {
				String sMinSec;
				sMinSec = degrees.substring(pos1stColon + 1,
						degrees.length());
				// Minutes are two digits, optionally '.' and up to five decimals, 8 characters at
				// most, e.g. "34.12345".
				if (sMinSec.length() < 2) {
					throw new IllegalArgumentException("Length < 2 \"" + sMinSec + "\"");
				} else if (sMinSec.length() > 2 && sMinSec.charAt(2) != '.') {
					throw new IllegalArgumentException("Missing . at 2 " + sMinSec);
				}
				char minIntChar1 = sMinSec.charAt(0);
				if (minIntChar1 < '0' || minIntChar1 > '9') {
					throw new IllegalArgumentException("minIntChar1 character is not between 0-9! " + chDecDegIntPart1);
				}
				char minIntChar2 = sMinSec.charAt(1);
				if (minIntChar2 < '0' || minIntChar2 > '9') {
					throw new IllegalArgumentException("minIntChar2 character is not between 0-9! " + chDecDegIntPart1);
				}
				if (sMinSec.length() > 8) {
					throw new IllegalArgumentException("Length>8 " + sMinSec.length());
				}
				double minutes = Double.parseDouble(sMinSec);
				if (minutes >= 60 || minutes < 0) {
					throw new IllegalArgumentException("Minutes and seconds must be 0-59!");
				}
				// Example: "-52:30.5" gives -(52 + 30.5/60) = -52.50833. Here 180 is allowed,
				// while the DD:MM:SS branch rejects it.
				double result = factor * (wholepart + minutes / 60);
				if (result > 180 || result < -180) {
					throw new IllegalArgumentException("S3");
				}
				return result;
			} else {
				if (pos2ndColon - (pos1stColon + 1) < 2) {
					throw new IllegalArgumentException("S4");
				}
				String sMin;
				sMin = degrees.substring(pos1stColon + 1,
						pos2ndColon);
				if (sMin.length() > 2) {
					if (sMin.charAt(2) != '.') {
						throw new IllegalArgumentException("S5");
					}
				}
				char chDecMinIntPart1 = sMin.charAt(0);
				if (chDecMinIntPart1 < '0' || chDecMinIntPart1 > '9') {
					throw new IllegalArgumentException("S6");
				}
				char chDecMinIntPart2 = sMin.charAt(1);
				if (chDecMinIntPart2 < '0' || chDecMinIntPart2 > '9') {
					throw new IllegalArgumentException("S7");
				}
				// A '.' allowed by the check above makes parseInt throw NumberFormatException, so
				// whole minutes are required in this form.
				int minutes = Integer.parseInt(sMin);
				if (minutes > 59 || minutes < 0) {
					throw new IllegalArgumentException("S8");
				}
				String sSec = null;
				double seconds = 0;
				if (pos2ndColon != degrees.length()) {
					sSec = degrees.substring(pos2ndColon + 1,
							degrees.length());
					// Seconds are two digits with an optional fraction: "52:30:15.5" gives 52 +
					// 0.5 + 15.5/3600 = 52.50431.
					if (sSec.length() < 2) {
						throw new IllegalArgumentException("S9");
					}
					if (sSec.length() > 2) {
						if (sSec.charAt(2) != '.') {
							throw new IllegalArgumentException();
						}
					}
					char chDecSecIntPart1 = sSec.charAt(0);
					if (chDecSecIntPart1 < '0' || chDecSecIntPart1 > '9') {
						throw new IllegalArgumentException("S10");
					}
					char chDecSecIntPart2 = sSec.charAt(1);
					if (chDecSecIntPart2 < '0' || chDecSecIntPart2 > '9') {
						throw new IllegalArgumentException("S11");
					}
					seconds = Double.parseDouble(sSec);
					if (seconds >= 60 || seconds < 0) {
						throw new IllegalArgumentException("S13");
					}
				}
				double result = factor * (wholepart + minutes / 60.0 + seconds / 3600.0d);
				if (result >= 180 || result < -180) {
					throw new IllegalArgumentException("S14");
				}
				return result;
			}
		} catch (NumberFormatException e) {
			// NumberFormatException must be caught before Exception because it is a subclass. The
			// S-code exceptions thrown above are caught by the second handler and survive only
			// inside the "S17" message.
			throw new IllegalArgumentException("S16");
		} catch (Exception e) {
			throw new IllegalArgumentException("S17" + e);
		}
	}

	/**
	 * Formats coordinate based on given formatType.
	 * 
	 * @param val
	 *            the coordinate value
	 * @param formatType
	 *            format of output
	 * @return formated coordinate
	 */
	public static String formatCoordinate(double val, int formatType) {
		// NaN passes the range test because both comparisons are false, so it needs its own check.
		if (val >= 180 || val < -180) {
			throw new IllegalArgumentException();
		}
		if (Double.isNaN(val)) {
			throw new IllegalArgumentException();
		}
		StringBuffer result = new StringBuffer(16);
		boolean sign = val < 0;
		double absVal = Math.abs(val);
		// The scaled values fit in an int: 180 degrees is 1,080,000,000 hundred-thousandths of a
		// minute. Example: 52.5 gives "52:30.0".
		if (formatType == 2) {
			// The value here is in hundred-thousandths of a minute
			int milliseconds = (int) Math.floor(absVal * (1000 * 60 * 100) + 0.5);
			// Now we cut to the right size
			int dgr = milliseconds / (1000 * 60 * 100);
			int min = milliseconds / (1000 * 100) - dgr * 60;
			int remainder = milliseconds - (dgr * 60 + min) * (1000 * 100);
			result.append(sign ? "-" : "");
			result.append(dgr);
			result.append(":");
			result.append(min < 10 ? "0" : "");
			result.append(min);
			result.append(".");
			// The remainder is zero-padded to five digits, then trailing zeros are stripped: 1200
			// gives ".012" and 50000 gives ".5".
			if (remainder != 0) {
				if (remainder < 10) {
					result.append("0000");
				} else if (remainder < 100) {
					result.append("000");
				} else if (remainder < 1000) {
					result.append("00");
				} else if (remainder < 10000) {
					result.append("0");
				}
				while ((remainder % 10) == 0) {
					// Clean it up
					remainder /= 10;
				}
			}
			result.append(remainder);
		} else if (formatType == 1 || formatType == 3) {
			// The value here is in thousandths of an arc second
			int milliseconds = (int) Math.floor(absVal * (1000 * 60 * 60) + 0.5);
			// Now we cut to the right size
			int dgr = milliseconds / (1000 * 60 * 60);
			int min = milliseconds / (1000 * 60) - dgr * 60;
			int sec = milliseconds / (1000) - (dgr * 60 + min) * 60;
			int remainder = milliseconds - ((dgr * 60 + min) * 60 + sec)
					* (1000);
			result.append(sign ? "-" : "");
			result.append(dgr);
			result.append(":");
			result.append(min < 10 ? "0" : "");
			result.append(min);
			result.append(":");
			result.append(sec < 10 ? "0" : "");
			result.append(sec);
			result.append(formatType == 3 ? "." : "");
			// Type 1 drops the milliseconds, so 52:30:15.7 prints "52:30:15". Type 3 pads to three
			// digits and strips trailing zeros: 50 gives ".05".
			if (remainder != 0 && formatType == 3) {
				if (remainder < 10) {
					result.append("00");
				} else if (remainder < 100) {
					result.append("0");
				}
				while ((remainder % 10) == 0) {
					// Clean it up
					remainder /= 10;
				}
				result.append(remainder);
			}
		} else if (formatType == 4) {
			// The cast truncates toward zero: 52.56789 gives 52.5678 and -1.23456 gives -1.2345.
			// Values below 0.001 in magnitude print in Java's exponent form, e.g. "1.0E-4".
			int rounded = (int) (val * 10000);
			double diw = rounded / 10000.0d;
			return diw + "";
		} else {
			throw new IllegalArgumentException();
		}
		return result.toString();
	}

	/**
	 * Constant for char ':' (colon) used for type of format DD:MM:SS and
	 * DD.MM.MMM.
	 */
	private static final char COL = ':';
}
