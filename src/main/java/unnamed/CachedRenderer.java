package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base of a painter for one screen element. The subclass draws the element in paintContent; the
 * flag given there tells whether the drawing goes into a cache (off-screen) rather than straight
 * onto the screen.
 */
abstract class CachedRenderer {
    protected final boolean cached;

    protected CachedRenderer(boolean cached) {
        this.cached = cached;
    }

    protected abstract void paintContent(int x, int y, boolean cached, Graphics graphics);

    /**
     * Paints the element with its top left corner at x, y.
     */
    public final void paint(int x, int y, Graphics graphics) {
        paintContent(x, y, this.cached, graphics);
    }
}
