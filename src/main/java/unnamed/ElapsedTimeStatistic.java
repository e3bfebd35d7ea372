package unnamed;

/**
 * Statistic class that measures the elapsed (ie "real" or "wall-clock") time since the stopwatch was first started!
 */
public final class ElapsedTimeStatistic extends Statistic {
    /**
     * object identifier - invalid
     */
    public static int key = -3000000;

    /**
     * Start time of stopwatch
     */
    private long startTime = -3000000;

    /**
     * Current time in ms
     */
    private long now = 0;

    /**
     * Time in ms
     */
    private long elapsed = 0;

    /**
     * Stores the time, the user was not moving in ms
     */
    private long pausedTime = 0;

    /**
     * Idle time
     */
    private long idleTime = -3000000;

    /**
     * Last tick of the time
     */
    private long lastTick = -3000000;

    /**
     * minimum segment distance counted as movement
     */
    private int minSpeedIndex = -3000000;

    /**
     * last segment distance
     */
    private int speedIndex = -3000000;

    /**
     * reference to the DistanceValue
     */
    private Statistic distanceSource = null;


    /**
     * Constructor
     *
     * @param pos is the wanted value position in the vector
     */
    public ElapsedTimeStatistic(int pos) {
        // init value
        super(pos, "Zeit (min)", "Dieser Wert zeigt die verstrichene Zeit seit dem Start der Statistikaufzeichnung!", "hourglass.png");
        // store index
        key = pos;

        minSpeedIndex = 10;
    }


    /**
     * Updates the time statistics
     */
    public final void update(LocationFix lastPosition) {
        StatisticsService values = StatisticsManager.getInstance();
        // if not recording and no elapsed time has been calculated so far
        Track tour;
        // When not recording and nothing has been measured, the loaded track's duration is taken;
        // a nonzero elapsed skips this afterwards. The duration is cast to int before multiplying,
        // so fractions of a second are dropped and the product is int arithmetic.
        if (!values.isRunning()
                && elapsed == 0
                && ((tour = AppContext.instance.getCurrentTrack()) != null)) {
            // store elapsed time in ms
            elapsed = (int) tour.getDuration() * 1000;
            return;
        }

        // The first call only starts the clock; elapsed is computed from the next call on.
        if (startTime == -3000000) {
            // start the time if this value is not already set
            startTime = System.currentTimeMillis();
            return;
        }

        // store DistanceValue
        if ((distanceSource == null) && (DistanceStatistic.key != -3000000)) {
            // get Statistic for index
            distanceSource = values.getStatistic(DistanceStatistic.key);
            if (distanceSource == null) {
                Log.logError("ERROR: Couldn't get wanted statistic value instance! " + getClass().getName());
                return;
            }
        }

        // read new timestamps
        now = System.currentTimeMillis();
        // Time calculations
        elapsed = now - startTime;
        if (distanceSource == null) {
            return;
        }
        // distance of the last segment
        speedIndex = ((DistanceStatistic) distanceSource).getSegmentDistance();
        // movement - check if we have valid values
        if (speedIndex < minSpeedIndex && speedIndex != -3000000) {
            // Segments under 10 that are not the rejected marker count as idle; the first idle
            // sample only records the tick.
            if (idleTime == -3000000) {
                idleTime = 0;
                // store to distinguish in idle phase
                lastTick = now;
                return;
            }
            long delta = now - lastTick;
            idleTime += delta;
            lastTick = now;
            // Idle time counts toward pausedTime only once it passes 300000 ms.
            if (idleTime > 300000) {
                // idle for more than five minutes
                pausedTime += (idleTime - delta > 300000) ? delta : idleTime;
            }
        } else {
            // reset
            idleTime = -3000000;
        }
    }


    public final String getValueText() {
        // Example: 125000 ms gives "2:5"; seconds are not zero-padded.
        return new StringBuffer().append(String.valueOf(elapsed / 60000)).append(":")
                .append(String.valueOf((elapsed / 1000) % 60)).toString();
    }


    /**
     * Returns the elapsed time
     */
    public final long getElapsed() {
        return elapsed;
    }


    public final int getIntValue() {
        // The long is truncated by the cast.
        return (int) elapsed;
    }


    public final float getFloatValue() {
        return elapsed;
    }


    /**
     * lastTick is not cleared; it is set again when the next idle phase begins.
     */
    public final void reset() {
        // reset values
        startTime = -3000000;
        elapsed = 0;
        pausedTime = 0;
        idleTime = -3000000;
    }

}
