package unnamed;

/**
 * Menu page 5 of the map screen (NMS): the active emergency messages or "Hilferuf erstellen",
 * then "Position versenden" and "NMS Verwaltung", as MapGuiLayer.setupNmsMenu fills it.
 */
final class RouteMenuHandler extends ScrollableItemList {

    private final MapGuiLayer layer;

    RouteMenuHandler(MapGuiLayer layer) {
        this.layer = layer;
    }

    /**
     * Rows the base class does not consume open the message form at the map position (an
     * emergency row at its own position) or, for "NMS Verwaltung", the message list.
     */
    public final boolean handle(boolean internal, Object object, int index) {
        boolean handled = super.handle(internal, object, index);
        if (!handled && internal && object instanceof MenuItem) {
            MenuItem item = (MenuItem) object;
            if ("NMS Verwaltung".equals(item.getText())) {
                NmsListScreen.getInstance().showMain();
            } else {
                Coordinate position = null;
                if (item.userData instanceof NmsMessage) {
                    position = ((NmsMessage) item.userData).getLocation();
                }
                if (position == null && layer.currentMap != null) {
                    position = layer.currentMap.getLocation();
                }
                layer.showDetails(position);
            }
        }
        return true;
    }

    public final String toString() {
        return "NMSMENU";
    }
}
