package unnamed;

/**
 * The icon bar at the top of the map screen (TRACK, STATISTIK, ...). A press toggles flag 2 on an
 * icon (see MenuBar.onPointerDown); on release the statistics icon opens or closes the statistics
 * panel to match.
 */
final class ControlPanel extends MenuBar {
	private final MapGuiLayer layer;

	ControlPanel(MapGuiLayer layer, MemberInfo[] pages, int orientation) {
		super(pages, orientation);
		this.layer = layer;
	}

	/** Applies the released icon and returns its index in the bar, or -1. */
	public final int indexOfItem(MemberInfo item) {
		if (item == MapGuiLayer.statisticIcon && layer.statsPanel != null) {
			layer.statsPanel.setOpen(item.hasFlagTwo());
		}
		for (int i = 0; i < items.length; i++) {
			if (items[i] == item) {
				return i;
			}
		}
		return -1;
	}
}
