/*
 * Adapts the place search form to the browser. Choosing a directory updates the main menu's track
 * command and shows the map view. Opening a result either routes to a point in the currently shown
 * waypoints or opens another map centred on it. All browser access goes through the owning
 * LocationSearchOpener's static accessor.
 */
package unnamed;

import fendelor.apps.navBrowser.NavBrowser;

final class LocationSearchHandler extends PlaceSearchForm {

	private final LocationSearchOpener owner;


	LocationSearchHandler(final LocationSearchOpener owner) {
		this.owner = owner;
	}


	public final void onDirectoryChosen() {
		// With a result list shown, the track command is added as an object item. Otherwise, if
		// the menu already contains it, it is added again as a plain item. The menu is laid out
		// after either change.
		if (PlaceSearchForm.getResultListIfShown() != null) {
			NavBrowser.getMainMenuOf(LocationSearchOpener.getBrowser(this.owner))
					.addObjectItem(NavBrowser.getTrackCommand());
			NavBrowser.getMainMenuOf(LocationSearchOpener.getBrowser(this.owner)).layoutItems();
		}
		else if (NavBrowser.getMainMenuOf(LocationSearchOpener.getBrowser(this.owner)).contains(
				NavBrowser.getTrackCommand())) {
			NavBrowser.getMainMenuOf(LocationSearchOpener.getBrowser(this.owner)).addItem(
					NavBrowser.getTrackCommand());
			NavBrowser.getMainMenuOf(LocationSearchOpener.getBrowser(this.owner)).layoutItems();
		}
		GuiMaster.getDisplayHolder().setScreen(
				NavBrowser.getMapController(LocationSearchOpener.getBrowser(this.owner)).getView());
	}


	public final boolean openTrackAt(final MapDescriptorBase mapDescriptor, final Coordinate center) {
		
		// The routing branch leaves opened false, so callers see true only when another map was
		// opened.
		boolean opened = false;
		if (mapDescriptor == NavBrowser.getCurrentMapViewOf(LocationSearchOpener.getBrowser(this.owner))
				.getWaypoints()) {
			NavBrowser.getCurrentMapViewOf(LocationSearchOpener.getBrowser(this.owner)).getRouteTo(center);
		}
		else {
			opened = NavBrowser.openMapAt(NavBrowser.instance, mapDescriptor, center, false, true);
			if (opened) {
				if (NavBrowser.getCurrentMapViewOf(LocationSearchOpener.getBrowser(this.owner)) != null) {
					NavBrowser.getMapController(LocationSearchOpener.getBrowser(this.owner))
							.clearSelection();
					NavBrowser.getCurrentMapViewOf(LocationSearchOpener.getBrowser(this.owner))
							.setTracking(false);
				}
			}
		}
		return opened;
	}


	public final MapDescriptorBase getTrack() {
		return NavBrowser.getCurrentMapViewOf(LocationSearchOpener.getBrowser(this.owner))
				.getWaypoints();
	}
}
