package unnamed;

/**
 * Coordinate math helpers: bearing-from-(dx,dy), geo product,
 * point-to-segment distance (squared), and closest-point-on-segment
 * search.
 */
public final class Geometry {
    public static int bearingDegrees(int x1, int y1, int x2, int y2) {
        // Integer degrees from atan2, truncated toward zero, then folded into 0..359. E.g. dx 0,
        // dy 10 gives 90, and dx 0, dy -10 gives 270.
        int result = (int) Math.toDegrees(MathUtil.atan2((double) (y2 - y1), (double) (x2 - x1)));
        if (result < 0) {
            return result + 360;
        }
        return result;
    }

    public static void doNothing() {
    }

    public static double geoProduct(Coordinate coord1, Coordinate coord2) {
        if (coord1 == null || coord2 == null) {
            return 0.0d;
        }
        // North-south leg times east-west leg of the box the two points span, divided by
        // 1,000,000. A null for either point gives 0.
        return coord1.distanceTo(new Coordinate(coord1.getLatitude(), coord2.getLongitude(), 0.0f)) * coord1.distanceTo(new Coordinate(coord2.getLatitude(), coord1.getLongitude(), 0.0f)) / 1000000.0d;
    }

    /**
     * Squared distance from point to the segment segStart–segEnd,
     * clamped to the segment endpoints.
     *
     * @return squared distance (no sqrt), never negative
     */
    public static int pointSegmentDistSq(TrackPoint segEnd, TrackPoint point, TrackPoint segStart) {
        // segEnd comes first in the argument list. Coordinates are taken relative to segStart.
        int x = segStart.gridX;
        int y = segStart.gridY;
        int segX = segEnd.gridX - x;
        int segY = segEnd.gridY - y;
        int px = point.gridX - x;
        int py = point.gridY - y;
        int projLenSq;
        // A point behind segStart measures to segStart. A zero-length segment always lands here,
        // so the division below never sees zero.
        if (px * segX + py * segY <= 0) {
            projLenSq = 0;
        } else {
            // From here px, py run from the point to segEnd; a non-positive dot means the point
            // lies past segEnd.
            px = segX - px;
            py = segY - py;
            int dot = px * segX + py * segY;
            if (dot <= 0) {
                projLenSq = 0;
            } else {
                // Subtracting the squared projection leaves the squared perpendicular distance.
                // E.g. segment (0,0)-(10,0) and point (5,3): dot 50, 2500/100 = 25, 25 + 9 - 25 =
                // 9. dot * dot must fit in an int.
                projLenSq = dot * dot / (segX * segX + segY * segY);
            }
        }
        int lenSq = px * px + py * py - projLenSq;
        if (lenSq < 0) {
            lenSq = 0;
        }
        return lenSq;
    }

    /**
     * Compute the point on segment start–end closest to (wx, wy).
     *
     * <p>Bisects along the segment's longer axis, keeping the best
     * distance seen. Result is written into results as `[gridX, gridY]`.</p>
     *
     * <p>Special case: if start and end are the same object, results
     * are set to `[-1, -1]` as a sentinel.</p>
     *
     * @param wx origin x in pixels
     * @param wy origin y in pixels
     * @param start segment first endpoint
     * @param end segment second endpoint
     * @param results output: closest point as `[x, y]`
     */
    public static void findClosestOnSegment(int wx, int wy, TrackPoint start, TrackPoint end, int[] results) {
        double deltaX = start.gridX - end.gridX;
        double deltaY = start.gridY - end.gridY;
        // Only the same object counts. Distinct points with equal coordinates give zero deltas,
        // the loop never runs, and results hold that point.
        if (start == end) {
            results[0] = -1;
            results[1] = -1;
            return;
        }
        // Walks along the longer axis, so the slope stays within -1..1 and each step on that axis
        // maps to one point on the segment.
        if (Math.abs(deltaX) >= Math.abs(deltaY)) {
            double slope = deltaY / deltaX;
            int low;
            int high;
            int best;
            int mid;
            int baseX;
            int baseY;
            // base is the endpoint with the smaller coordinate, and mid starts at the other
            // endpoint.
            if (start.gridX > end.gridX) {
                low = end.gridX;
                high = start.gridX;
                best = MathUtil.squaredDistance(wx, wy, end.gridX, end.gridY);
                mid = start.gridX;
                baseX = end.gridX;
                baseY = end.gridY;
            } else {
                low = start.gridX;
                high = end.gridX;
                best = MathUtil.squaredDistance(wx, wy, start.gridX, start.gridY);
                mid = end.gridX;
                baseX = start.gridX;
                baseY = start.gridY;
            }
            results[0] = baseX;
            results[1] = baseY;
            boolean towardLow = true;
            // Each pass halves [low, high], giving about log2 of the segment length passes; a
            // closer point flips which half is kept next.
            while (high - low > 1) {
                // The cast truncates the offset toward zero before baseY is added.
                int y = (int) ((mid - baseX) * slope) + baseY;
                int dist = MathUtil.squaredDistance(mid, y, wx, wy);
                if (dist < best) {
                    best = dist;
                    results[0] = mid;
                    results[1] = y;
                    towardLow = !towardLow;
                }
                if (towardLow) {
                    high = mid = (low + high) >> 1;
                } else {
                    low = mid = (low + high) >> 1;
                }
            }
            return;
        }
        double slope = deltaX / deltaY;
        int low;
        int high;
        int best;
        int mid;
        int baseX;
        int baseY;
        if (start.gridY > end.gridY) {
            low = end.gridY;
            high = start.gridY;
            best = MathUtil.squaredDistance(wx, wy, end.gridX, end.gridY);
            mid = start.gridY;
            baseX = end.gridX;
            baseY = end.gridY;
        } else {
            low = start.gridY;
            high = end.gridY;
            best = MathUtil.squaredDistance(wx, wy, start.gridX, start.gridY);
            mid = end.gridY;
            baseX = start.gridX;
            baseY = start.gridY;
        }
        results[0] = baseX;
        results[1] = baseY;
        boolean towardLow = true;
        while (high - low > 1) {
            int x = (int) ((mid - baseY) * slope) + baseX;
            int dist = MathUtil.squaredDistance(x, mid, wx, wy);
            if (dist < best) {
                best = dist;
                results[0] = x;
                results[1] = mid;
                towardLow = !towardLow;
            }
            if (towardLow) {
                high = mid = (low + high) >> 1;
            } else {
                low = mid = (low + high) >> 1;
            }
        }
    }
}
