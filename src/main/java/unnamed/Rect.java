package unnamed;

/**
 * A rectangle given by its edges. width and height are kept in step with the edges by the
 * constructors and setters, so painters can read either form.
 */
public final class Rect {
    public int left;
    public int top;
    public int right;
    public int bottom;
    public int width;
    public int height;

    public Rect() {
    }

    public Rect(int left, int top, int right, int bottom) {
        set(left, top, right, bottom);
    }

    /**
     * Sets the four edges; width and height follow from them.
     */
    public final void set(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.width = right - left;
        this.height = bottom - top;
    }

    /**
     * Same as set: callers pass the right and bottom edges (StatisticCell adds the size itself).
     */
    public final void setBounds(int left, int top, int right, int bottom) {
        set(left, top, right, bottom);
    }
}
