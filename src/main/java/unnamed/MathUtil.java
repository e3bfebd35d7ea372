package unnamed;

/**
 * Holds a start and end for integer interpolation, plus static numeric helpers for rounding,
 * distance, number parsing, merge sort, series and arc tangent.
 */
public class MathUtil {
	//--------------------------------------------------------------------------
	// Mathematical
	//--------------------------------------------------------------------------
	private int start;
	private int end;


	public MathUtil (int start, int end) {
		this.start = start;
		this.end = end;
	}


	/**
	 * Interpolates between the two integers, rounding to the nearest value.
	 * @param t a real value between <tt>0</tt> (start) and <tt>1</tt> (end).
	 * @return the interpolated integer.
	 */
	public final int interpolate(double t) {
		// Adding .5 and then flooring rounds to nearest for results of either sign. For example,
		// start 0, end 10 and t 0.25 give 2.5 + .5, so 3.
		// A result of -2.7 becomes -2.2 and floors to -3.
		return (int) Math.floor( (end - start) * t + start +.5);
	}


	/**
	 * Both fields stay 0, so interpolate returns 0 for any finite t.
	 */
	public MathUtil () {
	}



	//--------------------------------------------------------------------------
	// Utility functions
	//--------------------------------------------------------------------------

	/**
	 * Computes the absolute value of an integer. 
	 * 
	 * @param   a   an integer.
	 * @return  the absolute value of the argument.
	 */
	public static int abs(final int a) {
		if (a < 0) {
			// Integer.MIN_VALUE has no positive counterpart, so the negation wraps and it is
			// returned unchanged.
			return -1 * a;
		}
		else {
			return a;
		}
	}


	/**
	 * Calculates the squared distance of (x<sub>1</sub>, y<sub>1</sub>) and
	 * (x<sub>2</sub>, y<sub>2</sub>), capped at 2000000000.
	 * 
	 * @param   x1   x value.
	 * @param   y1   y value.
	 * @param   x2   x value.
	 * @param   y2   y value.
	 * @return   the squared distance of the two points.
	 */
	public static int squaredDistance(int x1, int y1, int x2, int y2) {
		final long XDiff = (x1 - x2);
		final long YDiff = (y1 - y2);
		// The differences are long, so squaring any int difference cannot overflow here.
		final long squaredDist = (XDiff * XDiff + YDiff * YDiff);

		// The cap keeps the int cast lossless. For example, points 50000 apart on x give
		// 2500000000, which is returned as 2000000000.
		if (squaredDist > 2000000000) {
			return 2000000000;
		}
		else {
			return (int) squaredDist;
		}
	}


	/**
	 * Checks whether the squared distance of (x1, y1) and (x2, y2) is at most 36.
	 * The last argument is not used.
	 * 
	 * @param x1 The x value of the first coordinate point.
	 * @param y1 The y value of the first coordinate point.
	 * @param x2 The x value of the second coordinate point.
	 * @param y2 The y value of the second coordinate point.
	 */
	public static boolean isNear(int x1, int y1, int x2, int y2,
			final int maxAccuracy) {
		// 36 is a radius of 6 squared, so points exactly 6 apart still count as near. maxAccuracy
		// is never read.
		if (36 < squaredDistance(x1, y1, x2, y2)) {
			return false;
		}
		return true;
	}


	/**
	 * Returns the nearest whole number to a real number. 
	 */
	public static int round(final double f) {
		double v = Math.floor(f);
		// Halves round upward. 2.5 gives 3, and -2.5 gives -2 (floor -3, fraction .5).
		if ((f - v) >= .5) {
			return (int) Math.ceil(f);
		}
		else {
			return (int) v;
		}
	}


	/**
	 * Adds all the elements of one list to the other list.
	 * 
	 * @param source source
	 * @param dest destination
	 */
	public static void addAll(Route2 source, Route2 dest) {
		int n = source.size;
		Object[] array = source.toArray();
		for (int i = 0; i < n; i++) {
			dest.add(array[i]);
		}
	}


	/**
	 * Parses a float string. At most nine digits after the decimal point
	 * are used.
	 */
	public static float parseFloat(String text) {
		int mult = 1;
		// The sign is stripped first, so both parts parse unsigned and the sign is applied once at
		// the end. Otherwise "-0.5" would lose its sign, because "-0" parses as 0.
		if (text.length() > 0 && text.charAt(0) == '-') {
			mult = -1;
			text = text.substring(1);
		}
		int locationOfDecimalPoint = text.indexOf('.');
		if (locationOfDecimalPoint < 0) {
			return mult * Integer.parseInt(text);
		}

		// This count includes the point itself. For "3.25" it is 3, and after the decrement it is
		// 2 fraction digits.
		int decimalPlace = text.length() - locationOfDecimalPoint;

		String beforeWholeDecimal = text.substring(0, locationOfDecimalPoint);
		float wholeNumbers = Integer.parseInt(beforeWholeDecimal);

		String afterWholeDecimal;
		// Keeping at most nine fraction digits keeps them within Integer.parseInt range. For
		// example, "1.1234567891" keeps 123456789.
		if (decimalPlace > 9) {
			afterWholeDecimal = text.substring(locationOfDecimalPoint + 1, locationOfDecimalPoint + 10);
			decimalPlace = 9; // Only have that many digits in this int
		}
		else {
			afterWholeDecimal = text.substring(locationOfDecimalPoint + 1);
			decimalPlace--;
		}

		// An empty part throws NumberFormatException, so "3." and ".5" are both rejected.
		float afterDecimalValue = Integer.parseInt(afterWholeDecimal);
		int divideValue = 1;
		while(decimalPlace > 0) {
			divideValue *= 10;
			decimalPlace--;
		}
		// For example, "3.25" gives 25 / 100 = 0.25, so the total is 3.25.
		afterDecimalValue = afterDecimalValue / (float)divideValue;

		// When the whole part is negative, the fraction is subtracted so it moves the value
		// further from zero, like the whole part.
		if (wholeNumbers < 0) {
			wholeNumbers -= afterDecimalValue;
		}
		else {
			wholeNumbers += afterDecimalValue;
		}

		return mult * wholeNumbers;
	}


	/**
	 * Parses a double value from a string. At most nine digits after the
	 * decimal point are used.
	 */
	public static double parseDouble(String text) {
		// This takes the same steps as parseFloat, with the arithmetic in double.
		int mult = 1;
		if (text.length() > 0 && text.charAt(0) == '-') {
			mult = -1;
			text = text.substring(1);
		}
		int locationOfDecimalPoint = text.indexOf('.');
		if (locationOfDecimalPoint < 0) {
			return mult * Integer.parseInt(text);
		}

		int decimalPlace = text.length() - locationOfDecimalPoint;

		String beforeWholeDecimal = text.substring(0, locationOfDecimalPoint);
		double wholeNumbers = Integer.parseInt(beforeWholeDecimal);

		String afterWholeDecimal;
		if (decimalPlace > 9) {
			afterWholeDecimal = text.substring(locationOfDecimalPoint + 1, locationOfDecimalPoint + 10);
			decimalPlace = 9; // Only have that many digits in this int
		}
		else {
			afterWholeDecimal = text.substring(locationOfDecimalPoint + 1);
			decimalPlace--;
		}

		double afterDecimalValue = Integer.parseInt(afterWholeDecimal);
		int divideValue = 1;
		while(decimalPlace > 0) {
			divideValue *= 10;
			decimalPlace--;
		}
		afterDecimalValue = afterDecimalValue / (double)divideValue;

		if (wholeNumbers < 0) {
			wholeNumbers -= afterDecimalValue;
		}
		else {
			wholeNumbers += afterDecimalValue;
		}

		return mult * wholeNumbers;
	}





	/**
	 * Sorts the elements from the given index to the end of the array using
	 * merge sort; the result is written to the support array.
	 * 
	 * @param     mainElements        main array
	 * @param     supportElements     support array for sorting
	 * @param     lastSortedIndex     the index the sort starts at
	 * @param     stepper             comparator for sorting
	 */
	public static void sort(Object[] mainElements, Object[] supportElements,
			int lastSortedIndex, ObjectComparator stepper) {
		// The support array must be at least as long as the main array. The whole main array is
		// copied first, so entries before the start index appear in the output unchanged.
		System.arraycopy(mainElements, 0, supportElements, 0,
				mainElements.length);

		// The start index is clamped to the last element.
		if (lastSortedIndex >= mainElements.length) {
			lastSortedIndex = mainElements.length - 1;
		}
		for (int i = 0; i < lastSortedIndex; i++) {
			supportElements[i] = mainElements[i];
		}
		mergeSort(mainElements, supportElements, lastSortedIndex, mainElements.length, 0,
				stepper);
	}

	/**
	 * Do a mergesort. Starting and finishing indexes are defined by the
	 * arguments to <code>mergeSort</code>.
	 *  
	 * @param      mainElements        main array
	 * @param      supportElements     main array copy
	 * @param      index1              start index
	 * @param      index2              end index
	 * @param      offset              offset
	 * @param      step                object compare step
	 */
	public static void mergeSort(Object[] mainElements, Object[] supportElements,
			int index1, int index2, int offset, ObjectComparator step) {
		// Insertion sort for small ranges
		int n = index2 - index1;
		// Ranges under 7 elements are insertion-sorted in place within supportElements.
		if (n < 7) {
			for (int i = index1; i < index2; i++) {
				for (int j = i; j > index1
						&& (step.compare(supportElements[j - 1], supportElements[j]) > 0);
				j--) {
					// Making the swap
					Object temp = supportElements[j];
					supportElements[j] = supportElements[j - 1];
					supportElements[j - 1] = temp;
				}
			}
			return;
		}

		int lo = index1;
		int hi = index2;

		int pivoit1 = index1 + offset;
		int pivoit2 = index2 + offset;
		int mid = (pivoit1 + pivoit2) >>> 1;

		// Sort
		mergeSort(supportElements, mainElements, pivoit1, mid, -offset, step);
		mergeSort(supportElements, mainElements, mid, pivoit2, -offset, step);

		int p = pivoit1;
		int q = mid;

		// Merging
		for (int i = lo; i < hi; i++) {
			// An element is taken from the right run only when the left run is exhausted or its
			// head compares strictly greater. Equal elements therefore keep their order.
			if (q < pivoit2 && ((p >= mid) || (step.compare(mainElements[p], mainElements[q]) > 0))) {
				supportElements[i] = mainElements[q++];
			}
			else {
				supportElements[i] = mainElements[p++];
			}
		}
	}


	/**
	 * Approximates the exponential function by summing the first
	 * <code>length * 10</code> terms of its Taylor series.
	 * 
	 * @return the approximated value of Exp(clearance)
	 */
	public static double expSeries(double clearance, int length) {
		// This sums clearance^i / i! for i below length * 10. fac stays 1 at i = 0, matching 0! =
		// 1. A length of 0 or less returns 0.
		double sum = 0, exp = 1, fac = 1;

		int i = 0;
		while (i < length * 10) {
			if (i != 0) {
				fac = fac * (double) i;
			}
			sum = sum + exp / fac;
			exp = exp * clearance;
			i++;
		}

		return sum;
	}




	/**
	 * The arc tangent of a value.
	 * 
	 * @param x a double value.
	 * @return the arc tangent of x.
	 */
	public static double atan(double x) {
		// Uses the odd symmetry atan(-x) = -atan(x), so only non-negative arguments reach
		// atanPositive.
		if (x > 0) {
			return atanPositive(x);
		}
		else {
			return -atanPositive(-x);
		}
	}

	/**
	 * Rational approximation of the arc tangent for small arguments.
	 */
	public static double atanApprox(double x) {
		double sq = x * x;

		// x times an even rational function of x squared. The constant terms of both polynomials
		// are equal, so r tends to 1 and the result tends to x near 0.
		double d = (((sq * 16.15364129822302 + 268.42548195503974) * sq
				+ 1153.029351540485) * sq + 1780.406316433197) * sq
				+ 896.7859740366387;
		double n = ((((sq + 58.95697050844462) * sq + 536.2653740312153) * sq
				+ 1666.7838148816338) * sq + 2079.33497444541) * sq
				+ 896.7859740366387;
		double r = d / n;
		return x * r;
	}

	/**
	 * Arc tangent of a positive value, implemented in terms of
	 * {@code #atanApprox(double)}
	 * 
	 * @param x a positive value.
	 * @return the arc tangent of x.
	 */
	public static double atanPositive(double x) {
		double d;

		// The bounds are tan(PI/8) and tan(3*PI/8). Large x uses PI/2 - atan(1/x), and the middle
		// band uses PI/4 + atan((x-1)/(x+1)). Either way, atanApprox only sees arguments of
		// magnitude below about 0.414.
		if ( x < 0.41421356237309503) {
			d = atanApprox(x);
		}
		else if ( x > 2.414213562373095 ) {
			d = -atanApprox(1 /x );
			d += Math.PI / 2;
		}
		else {
			d = atanApprox((x - 1) / (x + 1));
			d += Math.PI / 4;
		}
		return d;
	}


	/**
	 * Computes an approximate arc tangent of y / x, using the signs of both
	 * arguments to determine the quadrant.
	 * 
	 * @param      y      length of the opposite side
	 * @param      x      length of the adjacent side
	 * @return     the angle in radians.
	 */
	public static double atan2(double y, double x) {
		// This is true when x is 0 or too small to change y, and the case is treated as vertical.
		// y = 0 and x = 0 gives PI/2.
		if (y + x == y) {
			if (y >= 0) {
				return Math.PI / 2;
			}
			else {
				return -Math.PI / 2;
			}
		}
		double a = atan(y / x);

		// A negative x moves the angle by PI into the left half-plane. For example, y = 1 and x =
		// -1 gives atan(-1) = -PI/4, plus PI, so 3*PI/4.
		if (x < 0) {
			if (a <= 0) {
				return a + Math.PI;
			}
			else {
				return a - Math.PI;
			}
		}

		return a;
	}


	/**
	 * Computes PI/2 minus the approximate arc sine of x, that is the arc
	 * cosine of x, based on the {@link #atan} function.
	 * @param x a value between -1 and 1
	 * @return the arc cosine of x, or NaN if x is out of range
	 */
	public static double acos(double x) {
		double y;

		if (x > 1 || x < -1) {
			return Double.NaN;
		}
		else {
			boolean negative = false;
			if (x < 0) {
				x = -x;
				negative = true;
			}
			if (x > 1) {
				y = Double.NaN;
			}
			else {
				y = 1 - x * x;
				y = Math.sqrt(y);

				// Near |x| = 1, y approaches 0. Using y / x in that range avoids dividing by zero,
				// as x / y would at x = 1.
				if (x > .7) {
					y = Math.PI / 2 - atan(y / x);
				}
				else {
					y = atan(x / y );
				}
				if (negative) {
					y = -y;
				}
			}
		}

		// Subtracting from PI/2 turns the arc sine into the arc cosine. For example, x = 1 gives y
		// = PI/2 and a result of 0.
		return Math.PI / 2 - y;
	}
}
