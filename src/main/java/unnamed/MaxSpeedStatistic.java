package unnamed;

/**
 * Statistic class to calculate out the maximum speed value!
 */
public final class MaxSpeedStatistic extends Statistic {
    /**
     * Object identifier
     */
    private static int key = -3000000;

    /**
     * position of the speed value in the vector
     */
    private int speedIndex = -3000000;

    /**
     * reference to the statistics service
     */
    private StatisticsService values = null;


    /**
     * Stores maximum speed value
     */
    private float maxSpeed = -3000000;

    /**
     * CUrrent speed
     */
    private float currentSpeed = -3000000;


    /**
     * Constructor
     *
     * @param pos is the wanted value number in the vector
     */
    public MaxSpeedStatistic(int pos) {
        super(pos, "Max.Geschw. (km/h)", "Dieser Wert zeigt die max. Geschwindigkeit eines Benutzers an!", 100, "statistic_speed_max.png");
        // store object identifier
        key = pos;
        values = StatisticsManager.getInstance();
        // store dependence
        speedIndex = SpeedStatistic.key;

        // check if proper calculation is done in vector
        if (key < speedIndex) {
            Log.logErrorToConsole("EEROR: StatisticValue has a dependence to another value but has a false position in the vector! : Max.Geschw. (km/h)");
        }
    }


    /**
     * Updates the maximum speed
     */
    public final void update(LocationFix position) {
        // Only fresh speeds count. Outlier replacements from SpeedStatistic carry updated false and
        // never set the maximum.
        if (values.getStatistic(speedIndex).isUpdated()) {
            // read saved value
            currentSpeed = values.getStatistic(speedIndex).getFloatValue();
            // search maximum
            if ((maxSpeed <= currentSpeed) || (maxSpeed == -3000000)) {
                // set new value
                maxSpeed = currentSpeed;
                // rawValue changes only when a new maximum is found; 23.456 gives 2345.
                rawValue = (int) (maxSpeed * 100);
            }
        }
    }


    public final void reset() {
        super.reset();
        // After reset the first fresh speed becomes the maximum, whatever its value.
        maxSpeed = -3000000;
        currentSpeed = -3000000;
    }

}
