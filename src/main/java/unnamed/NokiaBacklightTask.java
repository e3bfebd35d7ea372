/*
 * Timer task that sets the device light through the Nokia API to the next supported code. It
 * cycles through the codes using the owner's counter modulo their count.
 */
package unnamed;

import com.nokia.mid.ui.DeviceControl;

import java.util.TimerTask;

final class NokiaBacklightTask extends TimerTask {
	private final RepeatingScreen owner;

	NokiaBacklightTask(RepeatingScreen owner0) {
		owner = owner0;
	}

	public final void run() {
		try {
			DeviceControl.setLights(0,RepeatingScreen.getSupportedCodes()[RepeatingScreen.getCounter(owner) % RepeatingScreen.getSupportedCodes().length]);
			RepeatingScreen.getAndIncrementCounter(owner);
			return;
		} catch (Throwable e) {
			Log.logError("BacklightNokia " + e.toString());
			return;
		}
	}
}
