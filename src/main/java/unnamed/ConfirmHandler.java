package unnamed;

/**
 * The "Speichern" / "Zurück" list that MapGuiLayer shows while a route is edited
 * (updateMenuState(true)). Saving or leaving ends the edit mode and restores the menu before.
 */
final class ConfirmHandler extends ScrollableItemList {
	private final MapGuiLayer layer;

	ConfirmHandler(MapGuiLayer layer) {
		this.layer = layer;
	}

	public final boolean handle(boolean pressed, Object item, int index) {
		if (super.handle(pressed, item, index) || !pressed) {
			return true;
		}
		String label = getItemText(index);
		RouteScreenView map = layer.currentMap;
		if (map != null) {
			// setLocked(true) saves the edited route, setLocked(false) drops the edits.
			map.setLocked("Speichern".equals(label));
		}
		layer.updateMenuState(false);
		return true;
	}
}
