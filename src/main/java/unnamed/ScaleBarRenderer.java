/*
 * Buffered painter that hands content drawing to ScaleBar.drawBar for its owner; the constructor's
 * boolean argument is ignored.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class ScaleBarRenderer extends BufferedPainter {
    private final ScaleBar owner;

    ScaleBarRenderer(ScaleBar b, boolean r) {
        super(false);
        this.owner = b;
    }

    protected final void paintContent(int x, int y, boolean inverse, Graphics g) {
        ScaleBar.drawBar(this.owner, x, y, g);
    }
}
