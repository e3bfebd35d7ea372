/*
 * Hooks a MenuButton into CachedRenderer: each content paint is passed, with its position, to
 * MenuButton.drawButton.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class MenuButtonPainter extends CachedRenderer {
    private final MenuButton button;

    MenuButtonPainter(MenuButton button, boolean cached) {
        super(false);
        this.button = button;
    }

    protected final void paintContent(int x, int y, boolean flag, Graphics graphics) {
        MenuButton.drawButton(this.button, x, y, graphics);
    }
}
