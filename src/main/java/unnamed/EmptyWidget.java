/*
 * Widget that draws nothing and takes no height; Panel.getChildByName returns one instead of null.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class EmptyWidget extends Widget {
    public final void paint(int left, int top, Graphics graphics) {
    }

    public final int getPreferredHeight(int width) {
        return 0;
    }
}
