package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A horizontal rule of a page: a line at posY from the left edge to width.
 */
final class SeparatorItem extends Component {
    int posY;
    int width;

    SeparatorItem(int posY, int width) {
        this.posY = posY;
        this.width = width;
    }

    public final void paint(int left, int top, Graphics graphics) {
        // same grey as the page bar's lines
        graphics.setColor(13684944);
        graphics.drawLine(left + 1, top + this.posY, left + this.width, top + this.posY);
    }
}
