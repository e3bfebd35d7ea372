package unnamed;

/**
 * Statistic class for calculating Pace in terms of min/km
 */
public final class PaceStatistic extends Statistic {
    /**
     * object identifier!
     */
    public static int key = -3000000;

    /**
     * reference to the SpeedValue
     */
    private Statistic speedSource = null;

    /**
     * hold the calculated pace value
     */
    private float pace = -3000000;


    /**
     * Constructor
     */
    public PaceStatistic(int position) {
        super(position, "Tempo (min/km)", "Dieser Wert zeigt das aktuelle Tempo eines Benutzers an!", 100, "statistic_speed.png");
        key = position;

        // validation of dependence
        if (position < SpeedStatistic.key) {
            Log.logErrorToConsole("EEROR: StatisticValue has a dependence to another value but has a false position in the vector! : Tempo (min/km)");
        } else {
            // The source is looked up here only when the order is right; otherwise update retries
            // the lookup on each call.
            speedSource = StatisticsManager.getInstance().getStatistic(SpeedStatistic.key);
        }
    }


    /**
     * Update routine to calculate the current pace
     */
    public final void update(LocationFix v) {
        // check if we store access to the Speed-Value
        if (null == speedSource) {
            speedSource = StatisticsManager.getInstance().getStatistic(SpeedStatistic.key);
            if (null == speedSource) {
                Log.writeLog("ERROR: " + getClass().getName() + ", no StatisticValueSpeed instance!");
                return;
            }
        }

        // Only fresh speeds change the pace; otherwise the previous pace is kept. Example: a speed
        // of 12 gives 1/12*60 = 5.0 and rawValue 500.
        if (speedSource.isUpdated() && speedSource.getFloatValue() > 0) {
            pace = speedSource.getFloatValue();
            // calculate minute/km
            pace = 1 / pace * 60;
        } else if (speedSource.isUpdated() && speedSource.getFloatValue() == 0) {
            // A fresh zero speed yields pace 0 instead of a division by zero. Before any fresh
            // speed, pace still holds the marker and rawValue is -300000000.
            pace = 0;
        }

        // set raw value
        rawValue = (int) (pace * 100);
    }

}
