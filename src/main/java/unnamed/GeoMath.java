package unnamed;

/**
 *  Die Klasse GeoMath stellt Hilfsmethoden für GPS-bezogene Berechnungen bereit. 
 * 
 */
public final class GeoMath {
	/**
	 *  Referenz auf den letzten GPS-Punkt. 
	 */
	private static Coordinate lastSource;
	/**
	 *  Zeitstempel des letzten neuen GPS-Punkts. 
	 */
	private static long lastFixTime = 0L;
	// Tabelle der letzten zwei Richtungen.
	private static float[] headings = new float[2];

	/**
	 *  Method computeHeadingDelta() leitet die aktuelle Fahrtrichtung aus den letzten beiden GPS-Fixes ab.    
	 */
	public static double computeHeadingDelta(Coordinate point) {
		// A null point yields -1, the value used throughout for "no heading".
		if (point == null) {
			return -1.0D;
		} else {
			// The first call seeds lastSource with the given point.
			if (lastSource == null) {
				lastSource = point;
			}

			// Stays -1 unless the new bearing lies strictly within 15 degrees of one of the two
			// stored headings.
			double heading = -1.0D;
			long now = System.currentTimeMillis();
			if (lastSource.differsFrom(point)) {
				// Winkel suchen.
				float bearing = (lastSource.bearingTo(point) + 270.0F) % 360.0F;
				// On a match the result is the mean of both. For example, stored 100 and new
				// bearing 110 give 105.
				if (headings[0] + 15.0F > bearing && headings[0] - 15.0F < bearing) {
					heading = (bearing + headings[0]) / 2.0F;
					headings[0] = bearing;
				} else {
					// The older heading is checked next, and a match is promoted into slot 0. Slot
					// 1 always takes the new bearing when slot 0 did not match.
					if (headings[1] + 15.0F > bearing && headings[1] - 15.0F < bearing) {
						heading = (bearing + headings[1]) / 2.0F;
						headings[0] = bearing;
					}
					headings[1] = bearing;
				}

				// The source and the fix time advance only when the point differs from the
				// previous one.
				lastSource = point;
				lastFixTime = now;
			}

			if (now - lastFixTime > 40000L) {
				// Letzter Fix sehr alt --> verwerfen.
				heading = -1.0D;
			}

			return heading;
		}
	}

	/**
	 * Fills result in place and returns it. Passing the same object twice gives {-1, -1}.
	 */
	public static int[] findBoundaryPoint(
		int x,
		int y,
		TrackPoint first,
		TrackPoint second,
		int[] result) {
		// segmentId serves as the x axis and pointId as the y axis in the searches below.
		double deltaSegment = first.gridX - second.gridX;
		double deltaPoint = first.gridY - second.gridY;
		if (first == second) {
			result[0] = -1;
			result[1] = -1;
			return result;
		} else if (Math.abs(deltaSegment) >= Math.abs(deltaPoint)) {
			return findSegmentBoundary(x, y, first, second, result, deltaPoint / deltaSegment);
		} else {
			return findPointBoundary(x, y, first, second, result, deltaSegment / deltaPoint);
		}
	}

	/**
	 *  Sucht per Intervallhalbierung entlang der Segment-Achse den Punkt mit dem geringsten Abstand zu (x, y).   
	 */
	private static int[] findSegmentBoundary(
		int x, int y,
		TrackPoint first, TrackPoint second,
		int[] result, double slope) {
		int low;
		int high;
		int best;
		int current;
		int baseX;
		int baseY;
		// The base is the endpoint with the smaller segmentId, and the search starts at the other
		// endpoint.
		if (first.gridX > second.gridX) {
			low = second.gridX;
			high = first.gridX;
			best = TrigMath.squaredDistance(x, y, second.gridX, second.gridY);
			current = first.gridX;
			baseX = second.gridX;
			baseY = second.gridY;
		} else {
			low = first.gridX;
			high = second.gridX;
			best = TrigMath.squaredDistance(x, y, first.gridX, first.gridY);
			current = second.gridX;
			baseX = first.gridX;
			baseY = first.gridY;
		}

		// If nothing closer is found, the base endpoint is returned.
		result[0] = baseX;
		result[1] = baseY;
		boolean towardsLow = true;

		while (true) {
			// Stops once the interval is at most 1 wide; result holds the closest point seen.
			if (high - low <= 1) {
				return result;
			}

			// Truncates toward zero. With base (0,0), slope 0.2 and current 7, y is (int) 1.4 = 1.
			int currentY = (int) ((double) (current - baseX) * slope) + baseY;
			int distance = TrigMath.squaredDistance(current, currentY, x, y);
			// Each improvement reverses which half is searched next.
			if (distance < best) {
				best = distance;
				result[0] = current;
				result[1] = currentY;
				if (towardsLow) {
					towardsLow = false;
				} else {
					towardsLow = true;
				}
			}

			// Parsed as (low + high) >> 1, because + binds tighter than >>.
			int middle = low + high >> 1;
			if (towardsLow) {
				current = middle;
				high = middle;
			} else {
				current = middle;
				low = middle;
			}
		}
	}

	/**
	 *  Sucht per Intervallhalbierung entlang der Punkt-Achse den Punkt mit dem geringsten Abstand zu (x, y).   
	 */
	private static int[] findPointBoundary(
		int x, int y,
		TrackPoint first, TrackPoint second,
		int[] result, double slope) {
		int low;
		int high;
		int best;
		int current;
		int baseX;
		int baseY;
		// Same as findSegmentBoundary with the axes swapped; the base is the endpoint with the
		// smaller pointId.
		if (first.gridY > second.gridY) {
			low = second.gridY;
			high = first.gridY;
			best = TrigMath.squaredDistance(x, y, second.gridX, second.gridY);
			current = first.gridY;
			baseX = second.gridX;
			baseY = second.gridY;
		} else {
			low = first.gridY;
			high = second.gridY;
			best = TrigMath.squaredDistance(x, y, first.gridX, first.gridY);
			current = second.gridY;
			baseX = first.gridX;
			baseY = first.gridY;
		}

		result[0] = baseX;
		result[1] = baseY;
		boolean towardsLow = true;

		while (true) {
			if (high - low <= 1) {
				return result;
			}

			int currentX = (int) ((double) (current - baseY) * slope) + baseX;
			int distance = TrigMath.squaredDistance(currentX, current, x, y);
			if (distance < best) {
				best = distance;
				result[0] = currentX;
				result[1] = current;
				if (towardsLow) {
					towardsLow = false;
				} else {
					towardsLow = true;
				}
			}

			int middle = low + high >> 1;
			if (towardsLow) {
				current = middle;
				high = middle;
			} else {
				current = middle;
				low = middle;
			}
		}
	}

	/**
	 * Area in square kilometres of the box that has the two points as opposite corners: the
	 * east-west side times the north-south side, so a box of 50 km by 50 km gives 2500.
	 */
	public static double geoProduct(Coordinate first, Coordinate second) {
		Coordinate corner = new Coordinate(first.getLatitude(), second.getLongitude(), 0f);
		double width = first.greatCircleDistance(corner);
		double height = corner.greatCircleDistance(second);
		return (width / 1000.0) * (height / 1000.0);
	}
}
