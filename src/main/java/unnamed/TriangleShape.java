package unnamed;

/**
 * Four points of a cross: two opposite pairs along the axes.
 */
public final class TriangleShape {
    /**
     * Read as pairs of points: the first two form one bar and the last two form the other.
     */
    int[] vertices = {
        30, 0,
        -30, 0,
        0, 30,
        0, -30
    };
}
