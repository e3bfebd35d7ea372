package unnamed;

/**
 * The screen layer over the map (MapGuiLayer) as the map view and other parts talk to it:
 * messages, compass, zoom display and menu state.
 */
public interface NavView {

	void setCompass(boolean visible);

	boolean isFullscreen();

	void showMessage(String message, int line);

	void centerOn(Coordinate position);

	/** Selects the zoom menu entry. */
	void setZoom(int value);

	void setMode(int scale);

	void showLayer(RouteScreenView child, boolean isFirst);

	/** True shows the save/back menu of an edit mode, false restores the menu before. */
	void updateMenuState(boolean ok);

	/** Closes the open menus. */
	void clearLayers();

	void repaint();
}
