package unnamed;

/**
 * Statistic to calculate the maximum height value reached so far!
 */
public final class MaxHeightStatistic extends Statistic {
    /**
     * object identifier!
     */
    private static int key = -3000000;

    /**
     * reference to the statistics service
     */
    private StatisticsService values = null;

    /**
     * position of the altitude value in the vector
     */
    private int position = -3000000;

    /**
     * Holds the max. Height
     */
    private int maxSeen = -3000000;

    /**
     * Holds the current Altitude
     */
    private int current = -3000000;


    /**
     * Constructor
     *
     * @param pos is the wanted position in the vector
     */
    public MaxHeightStatistic(int pos) {
        // key is static, so every instance overwrites it and the last one constructed wins.
        super(pos, "Max.H\u00f6he (m)", "Dieser Wert zeigt die h\u00f6chste H\u00f6he, die ein Benutzer bis jetzt erreicht hat!", "statistic_hohe_max.png");
        // store object identifier
        key = pos;
        // store dependence
        position = AltitudeStatistic.ALTITUDE_ID;
        // AltitudeStatistic.key is read once above, so that statistic has to be constructed first
        // for position to point at it.
        values = StatisticsManager.getInstance();

        // validation of dependence
        if (key < position) {
            // update reads the altitude entry at position, so this entry is expected later in the
            // vector; a wrong order is only logged and construction goes on.
            Log.logErrorToConsole("EEROR: StatisticValue has a dependence to another value but has a false position in the vector! : Max.H\u00f6he (m)");
        }
    }


    /**
     * updates the value!
     */
    public final void update(LocationFix lastPosition) {
        // take the value from the loaded track while not recording and no
        // values have been recorded yet
        Track track;
        // Taken only while nothing is recording and rawValue still holds the unset marker; once
        // set, this branch is skipped.
        if (!values.isRunning() && rawValue == -3000000
                && ((track = AppContext.instance.getCurrentTrack()) != null)
                && track.maxSpeedPoint != null) {
            rawValue = (int) track.maxSpeedPoint.getAltitude();
            return;
        }

        // read dependence value
        current = values.getStatistic(position).getIntValue();

        // Only freshly updated altitudes count toward the maximum.
        if (values.getStatistic(position).isUpdated()) {
            // search max
            if ((maxSeen <= current) || (maxSeen == -3000000)) {
                maxSeen = current;
            }
        }

        // set the max or a default value (0)
        if (-3000000 == maxSeen) {
            // DEFAULT-value if no max has been calculated so far
            rawValue = 0;
        } else {
            // set new value
            rawValue = maxSeen;
        }
    }


    /**
     * Clearing maxSeen makes the next fresh altitude the new maximum; until then update reports 0.
     */
    public final void reset() {
        super.reset();
        maxSeen = -3000000;
        current = -3000000;
    }

}
