/*
 * Re-initialises the map state of the listener's browser. The start dialog is shown again only on
 * devices that match the flag or vendor checks.
 */
package unnamed;

import fendelor.apps.navBrowser.NavBrowser;

final class RefreshTask implements Runnable {

	private final UpdateCommandListener listener;


	RefreshTask(final UpdateCommandListener listener) {
		this.listener = listener;
	}


	public final void run() {
		UpdateCommandListener.getBrowser(listener).initMapState(false);
		if (DeviceInfo.getInstance().hasFlag(256)
				|| (DeviceInfo.isVendor(5) && AppContext.isCountingEnabled())
				|| DeviceInfo.isVendor(7)) {
			UpdateCommandListener.getBrowser(listener).showStartDialog(true, true);
		}
	}
}
