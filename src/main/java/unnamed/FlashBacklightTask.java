/*
 * Timer task that flashes the owner display's backlight at the owner's stored level; any throwable
 * is logged, not rethrown.
 */
package unnamed;

import java.util.TimerTask;

final class FlashBacklightTask extends TimerTask {
	private final BacklightFlasher owner;

	FlashBacklightTask(BacklightFlasher owner0) {
		owner = owner0;
	}

	public final void run() {
		try {
			owner.display.flashBacklight(owner.backlightLevel);
			return;
		} catch (Throwable e) {
			Log.logError("Backlight1 " + e.toString());
			return;
		}
	}
}
