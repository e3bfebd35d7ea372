package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Panel drawing the background of the statistic view.
 */
public final class ChartArea
        extends Widget2 {

    /** Area left of the body, computed on layout. */
    private Rect arrowRect = null;

    public Rect bodyRect = null;

    /** Main panel area. */
    private Rect headerRect = null;

    /** Size used to place the body area. */
    private int margin = 0;

    /** Vertical distance between the drawl area and the bottom screen border. */
    public int verticalOffset = 0;

    /**
     * Creates a new empty ChartArea.
     */
    public ChartArea() {

        this.headerRect = new Rect();
        this.bodyRect = new Rect();
        this.arrowRect = new Rect();
        this.margin = 50;
        // Default offset -60, the same as setLayoutOffset(45).
        this.verticalOffset = -60;
    }

    public final void paint(Graphics g) {

        int oldColor = g.getColor();

        LineUtil.paintOverlay(g, this.color);
        g.fillRect(
                this.headerRect.left, this.headerRect.top, this.headerRect.width, this.headerRect.height);
        g.fillRect(this.bodyRect.left, this.bodyRect.top, this.bodyRect.width, this.bodyRect.height);

        g.setColor(0xE0E0E0);

        // x of the step between the header and the body: header right edge minus body width.
        int arrowLeft = this.headerRect.left + this.headerRect.width
                - this.bodyRect.width;
        int bodyRight = this.bodyRect.left + this.bodyRect.width;

        // arrow borders
        g.drawLine(
                this.bodyRect.left, this.bodyRect.top, bodyRight,
                this.bodyRect.top);
        g.drawLine(
                this.headerRect.left, this.headerRect.top, arrowLeft,
                this.headerRect.top);
        g.drawLine(
                arrowLeft, this.bodyRect.top, arrowLeft, this.headerRect.top);
        g.setColor(oldColor);
    }

    public final boolean contains(int x, int y) {
        // The header hit area ends verticalOffset above its bottom, so a negative offset shrinks
        // it.
        if (this.headerRect.top <= y && y <= this.headerRect.bottom + this.verticalOffset) {
            if (this.headerRect.left <= x && x <= this.headerRect.right) {
                return true;
            }
        }
        if (this.bodyRect.top <= y && y <= this.bodyRect.bottom) {
            // The body hit test has no right-hand limit.
            if (x >= this.bodyRect.left) {
                return true;
            }
        }
        return false;
    }

    /**
     * Changes the spacing between the chart body and the drawing area.
     *
     * @param newMargin New default margin.
     */
    public final void setMargin(int newMargin) {

        if (this.margin != newMargin) {
            this.margin = newMargin;
            // Layout reruns only on a real change.
            this.layout();
        }
    }

    /**
     * Returns the bounds for the statistic panel.
     */
    public final Rect getBodyBounds() {

        // Top lies 70/1000 of the header height below its top, e.g. 14 px for height 200. The
        // bottom is moved by verticalOffset.
        return new Rect(
                this.headerRect.left, this.headerRect.top + this.headerRect.height * 70 / 1000, this.headerRect.right, this.headerRect.bottom + this.verticalOffset);
    }

    /**
     * Returns the bounds for the page indicator.
     *
     * @return New rectangle.
     */
    public final Rect getHeaderBounds() {

        // Spans 10/1000 to 60/1000 of the header height, e.g. 2 and 12 px for height 200, and one
        // eighth of its width.
        return new Rect(
                this.headerRect.left, this.headerRect.top + this.headerRect.height * 10 / 1000, this.headerRect.left + this.headerRect.width / 8, this.headerRect.top + this.headerRect.height * 60 / 1000);
    }

    /**
     * Derives all three rectangles from bounds, so it must rerun after bounds or margin change.
     */
    protected final void layout() {

        // the main area covers the bounds
        this.headerRect.set(
                this.bounds.left, this.bounds.top, this.bounds.right, this.bounds.bottom);

        // position the body area above the main area
        this.bodyRect.set(
                this.bounds.right - (int) (2 * this.margin * 1.5), this.bounds.top - this.margin, this.bounds.right, this.bounds.top);

        // position the arrow relative to the main area
        this.arrowRect.set(
                this.bounds.right - (int) (2 * this.margin * 1.5) - this.margin, this.bounds.top, this.bounds.right - (int) (2 * this.margin * 1.5), this.bounds.top - (this.margin + 10));
    }
}
