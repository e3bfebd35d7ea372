/*
 * Saves a received message, then alerts the user by sound and vibration. A copy marked with flag4
 * gets the last GPS position, has the flag cleared and is sent. Otherwise the NMS item command
 * runs. Any failure is logged and shown.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;

import fendelor.apps.navBrowser.NavBrowser;

final class NmsSaveTask implements Runnable {

	private final ConnectionHandler context;
	private final NmsMessage message;
	
	NmsSaveTask(ConnectionHandler handler, NmsMessage msg) {
		context = handler;
		message = msg;
	}

	public final void run() {
		try {
			message.setFlag2(false);
			message.remainingChars();
			// also saved as a file of the "nms" folder, which the NMS page's list (NmsListScreen) reads; nmsCmd opens the NMS_STORE list
			message.save();
			final NmsMessage msg2 = (NmsMessage) message.copy();
			AlertType.ALARM.playSound(NavBrowser.getDisplay(context.browser2));
			NavBrowser.getDisplay(context.browser2).vibrate(1000);
			if(msg2.isFlag4()) {
				LocationFix reading = NavBrowser.getGpsManager(context.browser2).getLastLocation();
				// Without a last fix, the position falls back to coordinate (0, 0) with -1 as its
				// third value.
				msg2.setPosition(reading == null ? new Coordinate(0.0, 0.0, -1.0F) : reading.getPosition());
				msg2.setFlag4(false);
				msg2.send();
			} else
				NavBrowser.getInstance().onCommand(NavBrowser.getNmsItem());
		} catch(Exception e) {
			Log.logAndShowException("0005 Save NMS failed!", e);
		}
	}
}
