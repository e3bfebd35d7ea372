package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * One run of text on a page, laid out by MarkupLayout at posX, posY (relative to the page) with
 * the size it measured for it.
 */
final class TextItem extends Component {
    int posX;
    int posY;
    int width;
    int height;
    String text;
    private Font font;
    private int color;

    TextItem(int posX, int posY, int width, int height, String text, Font font, int color) {
        this.posX = posX;
        this.posY = posY;
        this.width = width;
        this.height = height;
        this.text = text;
        this.font = font;
        this.color = color;
    }

    final boolean hasText() {
        return this.text != null && this.text.length() > 0;
    }

    /**
     * Draws the text in its font and colour, its top left corner at posX, posY from the origin.
     */
    public final void paint(int left, int top, Graphics graphics) {
        if (this.text == null) {
            return;
        }
        graphics.setFont(this.font);
        graphics.setColor(this.color);
        graphics.drawString(this.text, left + this.posX, top + this.posY, Graphics.TOP | Graphics.LEFT);
    }
}
