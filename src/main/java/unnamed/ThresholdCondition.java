package unnamed;

/**
 * Implements a filter to reduce the value count.
 * This filter can function with values of types int and float
 */
public final class ThresholdCondition
        implements Filter {

    /**
     * 1 filters int values and 2 filters float values. Any other mode lets every value of both
     * kinds pass.
     */
    private int mode = -333333333;

    /**
     * integer treshhold. only used if mode is 1
     */
    private int intLimit = -333333333;

    /**
     * float treshhold. only used if mode is 2
     */
    private float floatLimit = -3.3333334E8F;


    public StatisticsService listener = null;

    public int counter;

    /**
     * Leaves mode at its initial value, so both accept methods return true.
     */
    public ThresholdCondition() {
        this.listener = StatisticsManager.getInstance();
    }

    public ThresholdCondition(int intLimit, int mode) {
        this.intLimit = intLimit;
        this.mode = mode;
    }

    public ThresholdCondition(float floatLimit, int mode) {
        this.floatLimit = floatLimit;
        this.mode = mode;
    }

    public final boolean acceptLocation(LocationFix location) {
        return false;
    }

    public final boolean acceptValue(int v) {

        if (this.mode == 1) {
            // Only values strictly below the limit pass; a value equal to it is rejected.
            if (v < this.intLimit) {
                return true;
            }
            return false;
        }
        return true;
    }

    public final boolean acceptSpeed(float v) {

        if (this.mode == 2) {

            if (v < this.floatLimit) {
                return true;
            }
            return false;
        }
        return true;
    }
}
