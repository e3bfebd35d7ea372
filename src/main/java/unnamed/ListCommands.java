package unnamed;

/**
 * The bottom menu bar of the map screen (pages MENU, SUCHE, ZOOM, TRACK, WP, NMS and the position
 * item) wired to its MapGuiLayer: the zoom page changes the zoom of the map, and the position
 * item switches following the GPS position on and off.
 */
final class ListCommands extends MainMenu {
	private final MapGuiLayer layer;

	ListCommands(MapGuiLayer layer, int paneWidth, int bottomY) {
		super(paneWidth, bottomY);
		this.layer = layer;
	}

	/**
	 * Items with a page open it themselves; only the position item acts here. Returns the id.
	 */
	public final int activate(MemberInfo item) {
		RouteScreenView map = layer.currentMap;
		if (item == positionItem && map != null && !map.isOffRoute()) {
			map.setTracking(!map.isTracking());
		}
		return item.id;
	}

	/** A level index of the zoom page, or a negative zoom step. */
	public final void onZoomChanged(int zoomLevel) {
		layer.setZoomLevel(zoomLevel);
	}

	public final int getZoomFactor() {
		return layer.getScale();
	}
}
