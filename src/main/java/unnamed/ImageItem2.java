/*
 * Paints an image with its top-left corner at a fixed offset from the origin passed to paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ImageItem2 extends Component {
    private Image image;
    boolean centered;
    private int offsetX = 0;
    private int offsetY = 0;

    /**
     * Shorthand for the four-argument form with centered false.
     */
    ImageItem2(int offsetX, int offsetY, Image image) {
        this(offsetX, offsetY, image, false);
    }

    ImageItem2(int offsetX, int offsetY, Image image, boolean centered) {
        this.image = image;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.centered = centered;
    }

    public final void paint(int left, int top, Graphics graphics) {
        graphics.drawImage(this.image, left + this.offsetX, top + this.offsetY, Graphics.TOP | Graphics.LEFT);
    }
}
