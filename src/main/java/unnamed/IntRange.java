package unnamed;

/**
 * A range of int values given by a low and a high value.
 */
public interface IntRange {
    /**
     * Get the low value of the range.
     */
    int getLow();

    /**
     * Get the high value of the range.
     */
    int getHigh();
}
