package unnamed;

/**
 * The "Zeige GPS Daten" form of the GPS menu. While it is active the menu's fixes update it; going
 * back shows the menu again.
 */
final class PlaybackCommand extends GpsCoordinatesForm {
	private final GpsListScreen owner;

	PlaybackCommand(final GpsListScreen owner) {
		this.owner = owner;
	}

	/**
	 * Marks the form active and shows it with the last known position, if there is one.
	 */
	public final void onRefresh() {
		this.setActive(true);
		if (GpsSource.current != null) {
			LocationFix fix = GpsSource.current.getLastLocation();
			if (fix != null) {
				showCoordinates(fix.getPosition());
			}
		}
		DisplayManager.getDisplayCanvas().show(this);
	}

	public final void onBack() {
		this.setActive(false);
		GpsListScreen.refreshWithoutRebuild(this.owner, false);
	}
}
