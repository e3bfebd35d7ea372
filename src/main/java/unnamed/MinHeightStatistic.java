package unnamed;

/**
 * Statistic to calculate the minimum height value reached so far!
 */
public final class MinHeightStatistic extends Statistic {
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
     * Holds the minimum Height
     */
    private int minSeen = -3000000;

    /**
     * Holds the current height value
     */
    private int current = -3000000;


    /**
     * Constructor
     */
    public MinHeightStatistic(int pos) {
        // key is static, so every instance overwrites it and the last one constructed wins.
        super(pos, "Min.H\u00f6he (m)", "Dieser Wert zeigt die niedrigste H\u00f6he, die ein Benutzer bis jetzt erreicht hat!", "statistic_hohe_min.png");
        // store object identifier
        key = pos;
        // store dependence
        position = AltitudeStatistic.ALTITUDE_ID;
        values = StatisticsManager.getInstance();

        // validation of dependence
        if (key < position) {
            // update reads the altitude entry, so this entry is expected after it in the vector; a
            // wrong order is only logged.
            Log.logErrorToConsole("EEROR: StatisticValue has a dependence to another value but has a false position in the vector! : Min.H\u00f6he (m)");
        }
    }


    public final void update(LocationFix lastPosition) {
        // take the value from the loaded track while not recording and no
        // values have been recorded yet
        Track tour;
        // Taken only while nothing is recording and rawValue still holds the unset marker.
        if (!values.isRunning() && rawValue == -3000000
                && ((tour = AppContext.instance.getCurrentTrack()) != null)
                && tour.minSpeedPoint != null) {
            rawValue = (int) tour.minSpeedPoint.getAltitude();
            return;
        }

        // read dependence value
        current = values.getStatistic(position).getIntValue();

        // Only freshly updated altitudes count toward the minimum.
        if (values.getStatistic(position).isUpdated()) {
            // search minimum
            if ((minSeen >= current) || (minSeen == -3000000)) {
                minSeen = current;
            }
        }

        // A minimum is reported only after at least one fresh altitude; before that the value is
        // 0.
        if (minSeen != -3000000) {
            // set new value
            rawValue = minSeen;
        } else {
            // DEFAULT-value if no min has been calculated so far
            rawValue = 0;
        }
    }


    /**
     * After reset the next fresh altitude becomes the new minimum.
     */
    public final void reset() {
        // reset values
        super.reset();
        current = -3000000;
        minSeen = -3000000;
    }

}
