/*
 * Prepares the place search form as a background task. execute gathers database directories into a
 * Route2 list: the track directory, the current map's directory unless the two paths match, and a
 * fixed "/net" entry. It then hands that list to the form, and finish shows the form or reports
 * the error. The state field carries the outcome from execute to finish.
 */
package unnamed;

import fendelor.apps.navBrowser.NavBrowser;

public final class LocationSearchOpener extends BackgroundTask2 {

	private int state;
	private PlaceSearchForm dialog;

	private final NavBrowser browser;


	public LocationSearchOpener(final NavBrowser browser) {
		this.browser = browser;
		// An existing form instance is reused; a new handler is created only when none exists.
		this.dialog = PlaceSearchForm.getInstance() == null ? new LocationSearchHandler(this) : PlaceSearchForm
				.getInstance();
	}


	public final void execute() throws Exception {

		final Route2 dbPaths = new Route2();
		final String dbDir = NavBrowser.getTrackManager(this.browser).getTracksDir() + "db";
		FileTask.listFiles(dbDir, dbPaths);

		final MapDescriptor current = NavBrowser.getCurrentMapViewOf(this.browser).getPosition();
		if (current != null) {
			final String mapDir = current.mapPath.substring(0, current.mapPath.indexOf("maps"));
			final String mapDbDir = mapDir + "db";
			boolean containsTracks;
			// The shorter path, cut after the position of ':' in the other path, is tested as a
			// suffix of the longer one. A match means the map database directory is not listed a
			// second time.
			if (mapDbDir.length() < dbDir.length()) {
				containsTracks = dbDir.endsWith(mapDbDir.substring(dbDir.indexOf(':') + 1));
			}
			else {
				containsTracks = mapDbDir.endsWith(dbDir.substring(mapDbDir.indexOf(':') + 1));
			}
			if (!containsTracks) {
				FileTask.listFiles(mapDbDir, dbPaths);
			}
		}

		dbPaths.add("/net");
		if (dbPaths.size > 0) {
			this.dialog.setDirectory(dbPaths);

			if (NavBrowser.getCurrentMapViewOf(this.browser).isVisible()) {
				this.dialog.setOrigin(NavBrowser.getCurrentMapViewOf(this.browser).getLocation());
			}
			this.state = 1;
		}
		else {
			this.state = 2;
		}
	}


	public final void finish() {
		if (this.error == null) {

			if (this.state == 2) {
				Dialogs.showInfo("Info", "Keine Ortsdaten vorhanden!");
			}
			else {
				this.dialog.showThisForm();
			}
		}
		else {
			Log.logAndShowException("Open LocationSearchDialog failed!", this.error);
		}
	}


	static NavBrowser getBrowser(final LocationSearchOpener instance) {
		return instance.browser;
	}
}
