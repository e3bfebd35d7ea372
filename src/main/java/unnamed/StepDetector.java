package unnamed;

/**
 * Filter that accepts speed values which deviate from the recent average.
 */
public final class StepDetector
        implements Filter {

     /**
      * Net count of accepted values since the last buffer restart. Each rejected value lowers it
      * by one, but never below 0.
      */
     private int sampleCount = 0;

    /**
     * Level read from the source on every call. A level other than the three known ones keeps the
     * band of the last matching level.
     */
    private int currentState = -333333333;

    /** Level value of the first movement type. */
    private int stateA = -333333333;

    /** Level value of the second movement type. */
    private int stateB = -333333333;

    /** Level value of the third movement type. */
    private int stateC = -333333333;

    /** Buffer of the recent values. */
    private MovingAverage history = null;

    private float lastSmoothed = -3.3333334E8F;

    /**
     * Holds the standard deviation of the buffer, including the current value.
     */
    private float meanValue = -3.3333334E8F;


    /** Allowed distance from the average for a value to count as near it. */
    private float threshold = -3.3333334E8F;

    /** Minimum required deviation of the buffer for a value to be accepted. */
    private float minAmplitude = -3.3333334E8F;

    /** Component delivering information about the current movement type */
    private SpeedTracker source = null;

    /**
     * Creates a new StepDetector.
     */
    public StepDetector() {

        // Until a movement level is read, the band half-width is 10.
        this.history = new MovingAverage(10);
        this.threshold = 10.0F;
        this.stateA = 1;
        this.stateB = 2;
        this.stateC = 3;
    }

    public final boolean acceptLocation(LocationFix location) {
        return false;
    }

    /**
     * Always returns <code>false</code>.
     */
    public final boolean acceptValue(int v) {
        return false;
    }

    /**
     * Accepts speed values which lie outside the band around the current
     * average. The buffer holds 10 values.
     */
    public final boolean acceptSpeed(float v) {

        // fill history buffer
        if (this.history.isEmpty()) {
            // The first value only seeds the buffer and is never accepted.
            this.lastSmoothed = v;
            this.history.add(v);

            // omit first value
            return false;
        }

        // get context, if not yet done
        if (this.source == null) {
            this.source = ((StatisticsManager) StatisticsManager.getInstance())
                    .getMovementType();
            if (this.source == null) {
                // Without a movement source every value is accepted. The lookup is retried on the
                // next call, because source stays null.
                return true;
            }
        }

        // handle different movement types
        this.currentState = this.source.getLevel();

        if (this.currentState == this.stateA) {
            this.threshold = 10.0F;
            this.minAmplitude = 3.0F;
        } else if (this.currentState == this.stateB) {
            this.threshold = 25.0F;
            this.minAmplitude = 8.0F;
        } else if (this.currentState == this.stateC) {
            this.threshold = 35.0F;
            this.minAmplitude = 10.0F;
        }

        // update buffer and calculate mean deviation
        this.history.add(v);
        // The current value is added before the band test, so it already pulls the average toward
        // itself.
        this.meanValue = this.history.stdDeviation();
        this.lastSmoothed = this.history.average();

        // check data against threshold (small amplitudes indicate that we are
        // at no point inside a step)
        if (this.meanValue < this.minAmplitude) {
            if (this.sampleCount > 0) {
                this.sampleCount--;
            }

            return false;
        }

        // keep measure points near average
        if ((this.lastSmoothed - this.threshold) < v
                && v < (this.lastSmoothed + this.threshold)) {
            // Values strictly inside (average - threshold, average + threshold) are rejected. With
            // average 50 and threshold 10, 59 is rejected and 60 is accepted.
            if (this.sampleCount > 0) {
                this.sampleCount--;
            }

            return false;
        }

        // otherwise count for the new segment and accept the value
        this.sampleCount++;

        // if enough values have passed for this new step, we can empty the
        // buffer
        // to start detecting again.
        if (this.sampleCount == 4) {
            // After a net 4 accepted values, the buffer restarts from this value, so the next step
            // is measured against a fresh average.
            this.history.reset();
            this.history.add(v);
            this.sampleCount = 0;

        }
        return true;
    }
}
