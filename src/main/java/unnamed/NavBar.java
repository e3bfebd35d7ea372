package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Panel which displays a toolbar.
 */
public final class NavBar
        extends Widget2 {

    /** Bounds of the left button. */
    public Rect leftRect = null;

    /** Bounds of the right button. */
    public Rect rightRect = null;

    /** Image of the left button while not running. */
    public Image leftImage = null;

    /** Image of the left button while running. */
    public Image centerImage = null;

    /** Image of the right button. */
    public Image rightImage = null;

    public StatisticsService listener = null;

    /**
     * Only grows. Both buttons use the widest icon set so far.
     */
    private int maxImageWidth = 0;

    /** Index of the currently selected item; -1 indicates no selection. */
    public int selected = -1;

    /**
     * Creates a new NavBar.
     */
    public NavBar() {

        this.leftRect = new Rect();
        this.rightRect = new Rect();


        this.listener = StatisticsManager.getInstance();
    }

    public final boolean onPress(int x, int y) {
        if (this.contains(x, y)) {
            // Uses the image widths, so leftImage and rightImage must be set before input arrives.
            if (this.leftRect.left <= x && x <= this.leftRect.left + this.leftImage.getWidth()) {
                // The left button is 2 and the right one is 1; these values reach measureRow.
                this.selected = 2;
                return true;
            }

            if (this.rightRect.left <= x && x <= this.rightRect.left + this.rightImage.getWidth()) {
                this.selected = 1;
                return true;
            }
            this.selected = -1;
            return false;
        }
        this.selected = -1;
        return false;
    }

    /**
     * Checks whether the release happens on the button which was pressed.
     * Otherwise the selection is removed.
     *
     * @param x Horizontal mouse position on screen.
     * @param y Vertical mouse position on screen.
     */
    public final boolean onRelease(int x, int y) {

        if (this.contains(x, y)) {
            // A release counts only on the button that was pressed. Otherwise the selection is
            // cleared.
            if (x >= this.leftRect.left && x <= this.leftRect.left + this.leftImage.getWidth()) {
                if (this.selected == 2) {
                    return true;
                }
            }

            if (x >= this.rightRect.left && x <= this.rightRect.left + this.rightImage.getWidth()) {
                if (this.selected == 1) {
                    return true;
                }
            }
            this.selected = -1;
            return false;
        }
        this.selected = -1;
        return false;
    }

    /**
     * Changes the image for the left icon.
     *
     * @param img New image.
     */
    public final void setLeftImage(Image img) {

        this.leftImage = img;

        // update overall image size
        if (this.leftImage.getWidth() > this.maxImageWidth) {
            this.maxImageWidth = this.leftImage.getWidth();
            // Layout reruns only when the widest icon grows.
            this.layout();
        }
    }

    public final void setCenterImage(Image img) {

        this.centerImage = img;

        // update overall image size
        if (this.centerImage.getWidth() > this.maxImageWidth) {
            this.maxImageWidth = this.centerImage.getWidth();
            this.layout();
        }
    }

    /**
     * Changes the image for the right icon.
     *
     * @param img New image.
     */
    public final void setRightImage(Image img) {

        this.rightImage = img;

        // update overall image size
        if (this.rightImage.getWidth() > this.maxImageWidth) {
            this.maxImageWidth = this.rightImage.getWidth();
            this.layout();
        }
    }

    protected final void layout() {

        // position the buttons on the left and right side
        this.rightRect.set(
                this.bounds.right - 10 - this.maxImageWidth, this.bounds.top, this.bounds.right - 10, this.bounds.bottom - 5);

        this.leftRect.set(
                this.bounds.left + 10, this.bounds.top, this.bounds.left + 10 + this.maxImageWidth, this.bounds.bottom - 5);
    }
}
