package unnamed;

/**
 * This Statistic is used to calculate the distance to the target when a Tour is active!
 */
public final class TargetDistanceStatistic extends Statistic {
    /**
     * object identifier
     */
    public static int key = -3000000;

    /**
     * holds current tour
     */
    private Track tour = null;

    /**
     * index of the nearest point along the tour
     */
    private int nearestIndex = -3000000;

    /**
     * last nearest index
     */
    private int lastIndex = -3000000;


    /**
     * Constructor
     */
    public TargetDistanceStatistic(int pos) {
        super(pos, "Zieldistanz (km)", "Dieser Wert zeigt die Entfernung in Meter von der aktuellen Position bis zum Tour-Ziel!", 1000, "statistic_distance_end.png");
        // store identifier
        key = pos;
    }


    /**
     * update the distance to target
     */
    public final void update(LocationFix lastPosition) {
        // get tour
        tour = AppContext.instance.getCurrentTrack();
        if (tour == null) {
            // currently no tour is loaded so don't bother
            updated = false;
            // Without a track the value is 0 and marked not fresh.
            rawValue = 0;
            return;
        }

        // sanity check
        if (lastPosition != null) {
            // retrieve the nearest point along tour
            nearestIndex = tour.findNearestIndex(lastPosition.getPosition());
            // An index of -1 means no nearest point was found and is treated like having no track.
            if (-1 == nearestIndex) {
                // something went wrong don't bother
                updated = false;
                rawValue = 0;
                return;
            }
            // only update stored value if values have changed
            if (nearestIndex != lastIndex) {
                // total length of the tour
                int tourPos = (int) tour.getLength();
                // distance of tour already covered
                int way = tour.getDistanceAlong(lastPosition.getPosition());
                // Example: length 12000 with 4500 already covered leaves 7500.
                int remaining = tourPos - way;

                // check if first value
                if (rawValue != -3000000) {
                    // The first index change after the unset marker yields 0; the remaining
                    // distance is reported from the next change on.
                    rawValue = remaining;
                } else {
                    rawValue = 0;
                }
                // store for later comparison
                lastIndex = nearestIndex;
            }
            // Set even when the index has not changed, so the kept value counts as fresh. A null
            // position leaves updated and rawValue as they were.
            updated = true;
        }
    }


    public final void reset() {
        super.reset();
    }

}
