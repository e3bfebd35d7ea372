/*
 * Converts between latitude/longitude in degrees and CH1903 grid metres using fixed polynomial
 * approximations. The static helpers share one instance made on first use by the private
 * constructor.
 */
package unnamed;

public final class SwissGridProjection extends Projection
{
	private static SwissGridProjection instance;

	public SwissGridProjection(final Grid[] boundaries)
	{
		super(boundaries);
		computeBounds();
	}

	private SwissGridProjection() {}

	public static String formatCoordinates(final double lat, final double lon, final char delimiter)
	{
		StringBuffer buffer;
		try
		{
			double swissCoordinates[] = SwissGridProjection.toSwiss(lat, lon);
			buffer = new StringBuffer();
			// The int cast truncates both values to whole metres, which gives "E 600072" then the
			// delimiter then "N 200147" at the formula's reference point.
			buffer.append("E ").append(String.valueOf((int)swissCoordinates[0])).append(delimiter);
			buffer.append("N ").append(String.valueOf((int)swissCoordinates[1]));
			return buffer.toString();
		}
		catch(Exception ex)
		{
			return "ERR-CH1903!";
		}
	}

	public static double[] toSwiss(final double lat, final double lon)
	{
		if(instance == null)
			instance = new SwissGridProjection();

		return instance.forward(lat, lon);
	}

	public static double[] fromSwiss(final double px, final double py)
	{
		if(instance == null)
			instance = new SwissGridProjection();

		return instance.inverse(px, py);
	}

	protected final double[] forward(final double ilat, final double ilon)
	{
		double x, y, I, L;
		// Degrees become arcseconds, are offset from the formula's reference point and divided by
		// 10000. At that point I = L = 0, so x = 600072.37 and y = 200147.07.
		I = (3600*ilat - 169028.66) / 10000;
		L = (3600*ilon - 26782.5) / 10000;

		x = 600072.37 + 211455.93*L - 10938.51*L*I - 0.36*L*I*I - 44.54*L*L*L;
		y = 200147.07 + 308807.95*I + 3745.25*L*L + 76.63*I*I + 119.79*I*I*I - 194.56*L*L*I;

		return new double[] {x, y};
	}

	protected final double[] inverse(final double px, final double py)
	{
		double x = px, y = py, lat, lon;
		y = (y - 200000) / 1000000;
		// Removes the 600000/200000 false origin and scales the result to units of 1000 km.
		x = (x - 600000) / 1000000;

		lat = 16.9023892 + 3.238272*y - 0.270978*x*x - 0.002528*y*y - 0.0447*x*x*y - 0.0140*y*y*y;
		lon = 2.6779094 + 4.728982*x + 0.791484*x*y + 0.1306*x*y*y - 0.0436*x*x*x;
		// The polynomials give units of 10000 arcseconds, and multiplying by 100/36 turns them
		// into degrees.
		lat = lat * 100.0 / 36.0;
		lon = lon * 100.0 / 36.0;

		return new double[] {lat, lon};
	}
}
