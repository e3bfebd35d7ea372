/*
 * Timer task that asks the owner's display to flash its backlight at the owner's current level,
 * logging any failure.
 */
package unnamed;

import java.util.TimerTask;

final class BacklightTask extends TimerTask {
	private final BacklightFlasher owner;

	BacklightTask(BacklightFlasher owner0) {
		owner = owner0;
	}

	public final void run() {
		try {
			owner.display.flashBacklight(owner.backlightLevel);
			return;
		} catch (Throwable e) {
			Log.logError("Backlight2 " + e.toString());
			return;
		}
	}
}
