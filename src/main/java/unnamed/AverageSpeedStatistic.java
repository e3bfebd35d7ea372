package unnamed;

/**
 * Simple statistic that is able to calculate out the average speed
 */
public final class AverageSpeedStatistic extends Statistic {
    /**
     * object identifier!
     */
    private static int key = -3000000;

    /**
     * moving average class
     */
    private MovingAverage averager = null;

    /**
     * position of the speed value in the vector
     */
    private int speedIndex = -3000000;

    /**
     * reference to the statistics service
     */
    private StatisticsService values = null;


    /**
     * Constructor
     */
    public AverageSpeedStatistic(int pos) {
        super(pos, "Durch. Geschw. (km/h)", "Dieser Wert zeigt die Durchschnittsgeschwindigkeit eines Benutzers an!", "statistic_speed_avg.png");
        key = pos;
        // averaging depth of 5 hours in seconds
        averager = new MovingAverage(5 * 60 * 60);
        // store dependence
        values = StatisticsManager.getInstance();
        // SpeedStatistic.key is read once here, so that statistic has to be constructed first.
        speedIndex = SpeedStatistic.key;

        // validation of dependence
        if (key < speedIndex) {
            Log.logErrorToConsole("EEROR: StatisticValue has a dependence to another value but has a false position in the vector! : Durch. Geschw. (km/h)");
        }
    }


    /**
     * Updates the average speed
     */
    public final void update(LocationFix position) {
        // Only fresh, positive speeds enter the average. The fresh zeros that SpeedStatistic
        // reports at standstill are left out, so stops do not lower it.
        if (values.getStatistic(speedIndex).isUpdated() && values.getStatistic(speedIndex).getFloatValue() > 0) {
            averager.add(values.getStatistic(speedIndex).getFloatValue());
        }
    }


    /**
     * All reads lock averager, so a read never overlaps another locked access.
     */
    public final String getValueText() {
        // return average value with the wanted format
        synchronized (averager) {
            return String.valueOf(averager.average());
        }
    }


    /**
     * Overwrites the getIntValue() from the Parent class!
     *
     * @return Integer Representation of the calculates average value
     */
    public final int getIntValue() {
        // return average value with the wanted format
        synchronized (averager) {
            return averager.averageInt();
        }
    }


    /**
     * returns the average as float
     */
    public final float getFloatValue() {
        synchronized (averager) {
            return averager.average();
        }
    }


    /**
     * resets moving Average class
     */
    public final void reset() {
        // Only the average is cleared; the base class state is left as it is.
        averager.reset();
    }
}
