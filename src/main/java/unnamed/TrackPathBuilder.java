package unnamed;

/**
 * Collects the points of a track that matter for the visible area.
 * Handles:
 * - Segment visibility (outcodes against the visible bounds)
 * - Gap marking (a clip marker point between non-consecutive runs)
 * - Range tracking (first/last visible point indices)
 * - Change detection (skips the rebuild while area, track, projection and point count stay the same)
 * - The track's extra point, appended at the end
 */
public final class TrackPathBuilder {

	/**
	 * Static, so it is shared by every builder and is not cleared by reset(); each build starts
	 * it at 0 again before its gap checks.
	 */
	private static int lastRunIndex = 0;

	/**
	 * Far-off start values make the first call fail the 15 pixel check, so the first call always
	 * rebuilds.
	 */
	private int lastX = -999999;
	private int lastY = -999999;
	/**
	 * Holds the track's total point count from the last full build, not a scale.
	 */
	private int lastScale = 0;
	private Track lastTrack = null;
	private MapDescriptor lastView = null;

	/**
	 * One shared marker instance. It is inserted wherever two added points are not neighbours in
	 * the display list.
	 */
	private static final TrackPoint clipMarkerPoint = TrackPoint.ofNote("#CMDClip");

	/**
	 * Clears the cached state.
	 */
	public final void reset() {
		lastX = -999999;
		lastY = -999999;
		lastScale = 0;
		lastTrack = null;
		lastView = null;
	}

	/**
	 * Build display points for current track view.
	 *
	 * @param track     Current track
	 * @param minX      Left edge of the visible area
	 * @param maxX      Right edge of the visible area
	 * @param minY      Top edge of the visible area
	 * @param maxY      Bottom edge of the visible area
	 * @param output    Output point list (cleared and filled)
	 * @param range     Optional range output: [0]=first visible index, [1]=last visible index
	 */
	public final void addPoints(Track track, int minX, int maxX, int minY, int maxY,
			Route2 output, int[] range) {
		int totalCount = track.getTotalCount();
		if (track == null || totalCount == 0) return;

		MapDescriptor view = track.getProjection();

		// Skip the rebuild if nothing relevant has changed
		if (lastTrack == track
				&& lastView == view
				&& totalCount == lastScale
				&& Math.abs(minX - lastX) <= 15
				&& Math.abs(minY - lastY) <= 15) {

			// Only put the current point in place of the last output point
			if (!track.isReadOnly()) return;

			// Cached path: the lock is released in finally even if the update fails. size - 1 is
			// the extra point that the last build appended; the current one replaces it.
			try {
				track.events.acquire(output);
				TrackPoint extra = track.getExtraPoint();
				if (track.isReadOnly() && extra != null && output.size > 0) {
					output.setElementAt(extra, output.size - 1);
				}
			} catch (Exception e) {
				Log.logException("Adding the current point failed!", e);
			} finally {
				track.events.release(output);
			}
			return;
		}

		// Calculate visibility bounds with a 15 pixel margin
		int visLeft = minX - 15;
		// Points up to 15 pixels outside still count as visible. For example, minX 100 gives
		// visLeft 85.
		int visRight = maxX + 15;
		int visTop = minY - 15;
		int visBottom = maxY + 15;

		try {
			track.events.acquire(output);
			// The list is cleared only after the lock is taken.
			output.clear();

			Route2 displayPts = track.getDisplayPoints();
			int visibleStart = -1;
			int visibleEnd = -1;

			int count = displayPts.size;
			if (count != 0) {

				TrackPoint firstPt = (TrackPoint) displayPts.get(0);
				TrackPoint prevPt = firstPt;
				TrackPoint lastAdded = null;
				// The first point only seeds the previous outcode. The clipping loop starts at
				// index 1.
				byte prevOutcode = computeOutcode(firstPt, visLeft, visRight, visTop, visBottom);

				// Handle very few points
				if (count == 1 && prevOutcode == 0) {
					output.add(firstPt);
				} else if (count < 10) {
					// Few points: add all without filtering
					for (int i = 0; i < count; i++) {
						// Below 10 points there is no clipping and no marker, and the visible
						// range falls back to the whole list.
						output.add(displayPts.get(i));
					}
				} else {
					// Standard path: clip and filter
					lastRunIndex = 0;
					for (int i = 1; i < count; i++) {
						TrackPoint currPt = (TrackPoint) displayPts.get(i);

						// A segment is dropped only when both ends share an outside bit. For
						// example, 1 and 5 share left and are dropped. 1 and 2 share nothing and
						// are kept, even though the segment may miss the area.
						byte currOutcode = computeOutcode(currPt, visLeft, visRight, visTop, visBottom);

						// Segment is not trivially outside the visible bounds
						if (prevOutcode == 0 || currOutcode == 0 || (currOutcode & prevOutcode) == 0) {
							// prevPt is skipped when it already closed the previous kept segment,
							// so chained segments share their joint.
							if (lastAdded != prevPt) {
								// Check gap from last run
								int gap = i - 1 - lastRunIndex;
								// For example, lastRunIndex 3 and i 7 give gap 3, so a marker goes
								// before point 6.
								if (gap > 1) {
									output.add(clipMarkerPoint);
								}
								output.add(prevPt);
								lastRunIndex = i - 1;
							}

							// Track visible range
							if (visibleStart < 0) visibleStart = i;
							visibleEnd = i;

							// Check gap for current point
							int currGap = i - lastRunIndex;
							if (currGap > 1) {
								output.add(clipMarkerPoint);
							}
							output.add(currPt);
							// Records the last added index for the next gap check.
							lastRunIndex = i;
							lastAdded = currPt;
						}

						prevPt = currPt;
						prevOutcode = currOutcode;
					}
				}

				// Add extra point at end
				TrackPoint extraPt = track.getExtraPoint();
				if (extraPt != null) {
					output.add(extraPt);
				}

				// Update range output
				if (range != null) {
					// When no segment was kept, the range covers the whole list, 0 to count - 1.
					if (visibleStart < 0) visibleStart = 0;
					if (visibleEnd < 0) visibleEnd = count - 1;
					range[0] = visibleStart;
					range[1] = visibleEnd;
				}
			}
		} finally {
			track.events.release(output);
		}

		// Update cache state
		lastX = minX;
		lastY = minY;
		lastScale = totalCount;
		lastTrack = track;
		lastView = view;
	}

	/**
	 * Compute Cohen-Sutherland outcode for a point relative to bounds.
	 * Bit 0 (0x1): left
	 * Bit 1 (0x2): right
	 * Bit 2 (0x4): top
	 * Bit 3 (0x8): bottom
	 */
	private static byte computeOutcode(TrackPoint pt, int left, int right, int top, int bottom) {
		// Points on an edge get 0. Y grows downward, so top is the smaller value.
		byte code = 0;
		if (pt.gridX < left) code = 1;
		else if (pt.gridX > right) code = 2;
		if (pt.gridY < top) code |= 4;
		else if (pt.gridY > bottom) code |= 8;
		return code;
	}
}
