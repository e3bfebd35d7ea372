/*
 * Links the GPS management menu to the browser's GPS manager. Connecting starts the manager and
 * turns on tracking for the current map. Disconnecting saves a file-backed route track and stops
 * the manager. The "gps connected" property follows each change, and goBack detaches the menu's
 * update listener before returning to the map screen.
 */
package unnamed;

import fendelor.apps.navBrowser.NavBrowser;

public final class GpsListener extends GpsManagementMenu {

	private final NavBrowser browser;


	public GpsListener(final NavBrowser browser, final NavContext navContext) {
		super(navContext);
		this.browser = browser;
	}


	public final void doConnect() {
		NavBrowser.getGpsManagerOf(this.browser).start(2);
		NavBrowser.getMapController(this.browser).currentMap.setTracking(true);
		// The property is set only after start and tracking succeed, so it reads true only if
		// neither call threw.
		PropertyManager.getInstance().setProperty("gps connected", "true");
	}


	public final void doDisconnect() {
		// Before GPS stops, a file-backed route track is saved (as NavBrowser.hideRoute does) and
		// the trace recorded while no route is loaded starts a new segment at the next fix.
		if (this.browser.getRouteTrack() != null) {
			if (this.browser.getRouteTrack().getFileName() != null) {
				this.browser.getRouteTrack().saveAsync();
			}
		}
		if (NavBrowser.getActiveTrack(this.browser) != null) {
			NavBrowser.getActiveTrack(this.browser).markNewSegment();
		}
		try {
			NavBrowser.getGpsManagerOf(this.browser).stop();
			PropertyManager.getInstance().setProperty("gps connected", "false");
		} catch (final Exception e) {
			// Rethrowing skips the property update, so it keeps its old value when stop fails.
			throw e;
		}
	}


	public final void onIdle() {
		// When the manager reports state 3, the idle callback starts it again; isConnected treats
		// that same state, or a missing manager, as not connected.
		if (NavBrowser.getGpsManagerOf(this.browser).getState() == 3) {
			NavBrowser.getGpsManagerOf(this.browser).start(3);
		}
	}


	public final boolean isConnected() {
		return NavBrowser.getGpsManagerOf(this.browser) != null
				&& NavBrowser.getGpsManagerOf(this.browser).getState() != 3;
	}


	public final void attachListener(final FixListener listener) {
		if (NavBrowser.getGpsManagerOf(this.browser) != null) {
			NavBrowser.getGpsManagerOf(this.browser).addListener(listener);
		}
	}


	public final void detachListener(final FixListener listener) {
		if (NavBrowser.getGpsManagerOf(this.browser) != null) {
			NavBrowser.getGpsManagerOf(this.browser).removeListener(listener);
		}
	}


	public final void goBack() {
		this.detachListener(this.updateListener);
		GuiMaster.getDisplayHolder().setScreen(NavBrowser.getMapController(this.browser));
	}
}
