/*
 * Software atan2, acos and rounding helpers built on a rational approximation of arctangent.
 * atanSeries handles small arguments, atanPositive reduces any positive argument into that range,
 * and atanSigned handles negative arguments by symmetry. atan2 and acos are both built on
 * atanSigned.
 */
package unnamed;

public final class TrigMath {

	private static final double HALF_PI;
	private static final double PI;
	private static final double TAN3PI8;
	private static final double TAN_PI8;

	static {
		HALF_PI = 1.5707963267948966D;
		PI = 3.141592653589793D;
		TAN3PI8 = 2.414213562373095D;
		TAN_PI8 = 0.41421356237309503D;
	}

	private static double atanSeries(double value) {
		double va = value * value;
		return value * ((((((va * 16.15364129822302D + 268.42548195503974D) * va + 1153.029351540485D) * va
				+ 1780.406316433197D) * va + 896.7859740366387D) / (((((va + 58.95697050844462D) * va
						+ 536.2653740312153D) * va + 1666.7838148816338D) * va + 2079.33497444541D) * va
						+ 896.7859740366387D)));
	}

	private static double atanPositive(double value) {
		if (value < TAN_PI8)
			return atanSeries(value);
		
		// Above tan(3π/8) it uses atan(x) = π/2 − atan(1/x), and in between atan(x) = π/4 +
		// atan((x−1)/(x+1)), so the series only sees arguments below about 0.414.
		if (value > TAN3PI8)
			return HALF_PI - atanSeries(1.0D / value);
		
		return 0.78539816339744828D + atanSeries((value - 1.0D) / (value + 1.0D));
	}

	private static double atanSigned(double d) {
		if (d > 0.0D)
			return atanPositive(d);
		
		return -atanPositive(-d);
	}

	public static double atan2(double y, double x) {
		// When x is negligible next to y, including x = 0, the result is ±π/2; atan2(0, 0) gives
		// π/2.
		if ((y + x) == y) {
			if (y >= 0.0D)
				return HALF_PI;
			
			return -HALF_PI;
		}
		double atan = atanSigned(y / x);
		// For negative x the result is shifted by π into the right quadrant: atan2(1, −1) gives
		// atanSigned(−1) = −π/4, plus π, which is 3π/4.
		if (x < 0.0D) {
			if (atan <= 0.0D)
				atan += PI;
			else
				atan -= PI;
		}
		return atan;
	}

	public static double acos(double a) {
		// Inputs outside [−1, 1] give NaN.
		if ((a > 1.0D) || (a < -1.0D))
			return (0.0D / 0.0D);

		int sign = 0;
		double x = a;
		if (x < 0.0D) {
			x = -x;
			sign++;
		}

		double atan;
		if (x > 1.0D) {
			atan = (0.0D / 0.0D);
		} else {
			double z = Math.sqrt(1.0D - (x * x));
			double result;
			// Computes asin as atan(x/√(1−x²)), switching to π/2 − atan(z/x) above 0.7, then
			// returns π/2 − asin. For a = 0.5, z ≈ 0.866, asin = π/6 and the result is π/3.
			if (x > 0.7D)
				result = HALF_PI - atanSigned(z / x);
			else
				result = atanSigned(x / z);

			if (sign > 0) {
				result = -result;
			}
			atan = result;
		}

		return HALF_PI - atan;
	}

	public static int round(double d) {
		final double floor = Math.floor(d);
		// Rounds halves up: 2.5 gives 3, and −2.5 has floor −3 with a difference of 0.5, so ceil
		// gives −2.
		if (d - floor >= 0.5D) {
			return (int) Math.ceil(d);
		}
		return (int) floor;
	}
	
	public static int squaredDistance(int x1, int y1, int x2, int y2) {
		int dx = x1 - x2;
		int dy = y1 - y2;
		// Returns dx² + dy² without a square root; for example, (0,0) to (3,4) gives 25.
		return dx * dx + dy * dy;
	}

}
