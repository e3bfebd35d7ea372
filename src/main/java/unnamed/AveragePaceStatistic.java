package unnamed;

/**
 * Statistic class to calculate the average pace speed
 */
public final class AveragePaceStatistic extends Statistic {
    /**
     * object identifier!
     */
    private static int key = -3000000;

    /**
     * reference to the Pace
     */
    private Statistic paceSource = null;

    /**
     * moving average class
     */
    private MovingAverage averager = null;


    /**
     * Constructor
     */
    public AveragePaceStatistic(int pos) {
        super(pos, "Durch.Tempo (min/km)", "Dieser Wert zeigt das Durchschnittstempo eines Benutzers an!", "statistic_speed_avg.png");
        key = pos;
        // averaging depth of 5 hours in seconds
        averager = new MovingAverage(5 * 60 * 60);

        // validation of dependence
        if (key < PaceStatistic.key) {
            Log.logError("ERROR: " + getClass().getName() + ", current Key is smaller than StatisticValuePace! " + key);
        }
        // The lookup runs whatever the order check found; if it gives null, update retries it.
        paceSource = StatisticsManager.getInstance().getStatistic(PaceStatistic.key);
    }


    /**
     * update routine to calculate the average pace speed
     */
    public final void update(LocationFix v) {
        // check if we store access to the Pace Value
        if (null == paceSource) {
            paceSource = StatisticsManager.getInstance().getStatistic(PaceStatistic.key);
            if (paceSource == null) {
                Log.logError("ERROR: " + getClass().getName() + ", no StatisticValuePace instance!");
                return;
            }
        }

        // moving average is accessed from several threads
        if (paceSource.isUpdated() && paceSource.getFloatValue() > 0) {
            // Only fresh, positive paces enter the average, so standstill values of 0 do not pull
            // it down.
            synchronized (averager) {
                averager.add(paceSource.getFloatValue());
            }
        }
    }


    /**
     * All reads lock averager, the same object update locks, so a read never sees an add halfway
     * through.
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
     * calculates average and returns her as float
     *
     * @return float average value
     */
    public final float getFloatValue() {
        synchronized (averager) {
            return averager.average();
        }
    }


    /**
     * resets the MovingAverage class
     */
    public final void reset() {
        // Only the average is cleared; the base class state is left as it is.
        synchronized (averager) {
            averager.reset();
        }
    }

}
