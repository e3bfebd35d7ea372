/*
 * Zoom-page list that turns a pressed entry into a zoom change on its MainMenu. Each entry's
 * Integer userData is a step: positive steps pass through unchanged, and negative steps are scaled
 * by the current zoom factor and capped before onZoomChanged receives them.
 */
package unnamed;

final class ZoomAdjuster extends ScrollableItemList {
    private final MainMenu menu;

    ZoomAdjuster(MainMenu menu) {
        this.menu = menu;
    }

    public final void onShow() {
    }

    /**
     * Releases return false. An entry without userData gives step 0. Example: factor 2 and step -1
     * give -2; factor 4 and step -2 give -8, which is capped at -4.
     */
    public final boolean handle(boolean pressed, Object item, int index) {
        if (!pressed) {
            return false;
        } else {
            this.getItemText(index);
            MenuItem entry;
            Object value = (entry = (MenuItem) this.getItem(index)) != null ? entry.userData : null;
            int direction = 0;
            if (value != null) {
                direction = (Integer) value;
            }

            // zooming out scales with the current factor, capped at -4
            int newScale = direction;
            if (direction < 0 && (newScale = this.menu.getZoomFactor() * direction) < -4) {
                newScale = -4;
            }

            this.menu.onZoomChanged(newScale);
            return true;
        }
    }
}
