/*
 * Options holding start and end point identifiers as BigIntegers; the no-argument form leaves both
 * null.
 */
package unnamed;

import java.math.BigInteger;

public class RoutePoints extends Options {

	public BigInteger start;
	public BigInteger end;

	protected RoutePoints() {
		this(false, null, null);
	}

	public RoutePoints(boolean yes, BigInteger startPoint, BigInteger endPoint) {
		super(false);
		start = startPoint;
		end = endPoint;
	}

}
