/*
 * Adapts a MenuItem to BufferedPainter by forwarding each content paint to MenuItem.paintItem with
 * the item it was built for.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class MenuItemPainter extends BufferedPainter {
    private final MenuItem item;
    
    MenuItemPainter(MenuItem item, boolean isSelected) {
        super(true);
        this.item = item;
    }
    
    protected final void paintContent(int x, int y, boolean isActive, Graphics g) {
        MenuItem.paintItem(this.item, isActive, x, y, g);
    }
}
