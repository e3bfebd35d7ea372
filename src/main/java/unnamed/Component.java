/*
 * Base for paintable pieces, non-interactive unless overridden; PageBar reads filled to pick its
 * back-button style.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

abstract class Component {
    boolean filled;

    public boolean isInteractive() {
        return false;
    }

    public abstract void paint(int left, int top, Graphics graphics);
}
