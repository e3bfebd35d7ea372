/*
 * Runs as a background job for received license data: alerts the user by sound and vibration,
 * parses the bytes as a packet and stores its body through the license manager.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;

import fendelor.apps.navBrowser.NavBrowser;

final class LicenseReceiver implements Runnable {

	private final ConnectionHandler context;
	private final byte[] payload;
	
	LicenseReceiver(ConnectionHandler handler, byte[] data) {
		context = handler;
		payload = data;
	}

	public final void run() {
		try {
			AlertType.ALARM.playSound(NavBrowser.getDisplay(context.browser2));
			NavBrowser.getDisplay(context.browser2).vibrate(1000);
			Packet packet = new Packet(payload);
			// Only packets of type 1024 are accepted. Any other type, like any parse or store
			// failure, ends in the catch, where it is logged and shown.
			if(packet.type != 1024)
				throw new Exception("Invalid Mimetype: " + packet.type);
			String info = LicenseManager.getInstance().storeLicense(packet.data);
			Log.logInfo("License received!", 0);
			Alerts.showAlert("Lizenz", info);
		} catch(Exception e) {
			Log.logAndShowException("0005 Save NMS failed!", e);
		}
	}
}
