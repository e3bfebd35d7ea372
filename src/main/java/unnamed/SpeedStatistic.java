package unnamed;

/**
 * Simple speed statistics
 */
public final class SpeedStatistic extends Statistic {
    /**
     * Object identifier
     */
    public static int key = -3000000;

    /**
     * Filter for speed values that are kept out
     **/
    private Filter outlierFilter = null;

    /**
     * Threshold filter for speed values
     */
    private Filter thresholdFilter = null;

    /**
     * Speed calculated by the Filters in km/h
     */
    private float speedKmh = -3000000;

    /**
     * Holds the last speed value in km/h
     */
    private float lastSpeed = -3000000;


    /**
     * Constructor
     *
     * @param pos is the wanted position in the vector
     */
    public SpeedStatistic(int pos) {
        // now call the abstract parent with name and description of the vaule
        super(pos, "Geschw. (km/h)", "Dieser Wert zeigt die aktuelle Geschwindigkeit eines Benutzers an!", 100, "statistic_speed.png");
        // store object identifier
        key = pos;

        // THRESHOLD FILTER
        thresholdFilter = new ThresholdCondition(1.0F, 2);
        outlierFilter = new StepDetector();
    }


    /**
     * Update this statistic class with new live recording data if new ones available
     *
     * @param position is the new position
     */
    public final void update(LocationFix position) {
        // sanity check
        if (position == null) {
            return;
        }

        // convert m/s to km/h
        speedKmh = position.getSpeed() * 3.6f;

        if (thresholdFilter.acceptSpeed(speedKmh)) {
            updated = true;
            speedKmh = 0;
        } else if (outlierFilter.acceptSpeed(speedKmh)) {
            // no new stuff
            updated = false;
            // check if we've got speedvalues stored from the past...so keep them...
            if (lastSpeed != -3000000) {
                speedKmh = lastSpeed;
            } else {// ...otherwise set it to 0
                speedKmh = 0;
            }
        } else {// got proper values
            // new stuff, so we can keep them
            updated = true;
            lastSpeed = speedKmh;
        }

        // set our value and convert to two-digit float
        rawValue = (int) (speedKmh * 100);
    }

}
