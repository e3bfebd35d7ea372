package unnamed;

/**
 * Shows the "Positionsinfos" of a position that is not a GPS fix (the map centre): the formatted
 * coordinate (in the chosen coordinate format, which may need a UTM or Swiss grid conversion) and
 * the satellite line.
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
