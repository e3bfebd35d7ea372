package unnamed;

/**
 * Shows the "Positionsinfos" of a position that is not a GPS fix (the map centre): the coordinate
 * with the height from the elevation data where the map view has one, and the satellite line.
 */
final class PositionInfoTask extends BackgroundTask {
	private final MapGuiLayer layer;
	private final Coordinate position;
	private final String satrow;
	private String text;

	PositionInfoTask(MapGuiLayer layer, Coordinate position, String satrow) {
		super("Positionsinfos");
		this.layer = layer;
		this.position = position;
		this.satrow = satrow;
	}

	public final void execute() throws Exception {
		// The height lookup reads the elevation tiles, so it runs here and not on the UI thread.
		RouteScreenView map = layer.currentMap;
		if (map != null) {
			int height = map.indexOf(position);
			if (height != 0) {
				position.setAltitude(height);
			}
		}
		text = position.toDetailedString() + (satrow != null ? satrow : "");
	}

	public final void finish() {
		if (error == null) {
			Dialogs.showInfo("Positionsinfos:", text);
		} else {
			super.finish();
		}
	}
}
