package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Display;

public class BacklightFlasher {
	private static int directUtilsAvailable = 0;

	/** The <code>Display</code> to apply the visual effect on. */
	Display display;

	Timer flashTimer = null;
	private Timer pulseTimer = null;
	int backlightLevel = 0;

	/**
	 * Chooses RepeatingScreen when the DirectUtils class can be loaded. Throwable is caught so any
	 * loading error falls back to the plain flasher.
	 */
	public static BacklightFlasher create(Display display) {
		try {
			Class.forName("com.nokia.mid.ui.DirectUtils");
			directUtilsAvailable = 1;
		} catch(Throwable exc1) {
			directUtilsAvailable = 0;
		}
		return(directUtilsAvailable == 1) ? new RepeatingScreen(display) : new BacklightFlasher(display);
	}

	protected BacklightFlasher(Display display) {
		this.display = display;
	}

	/**
	 * Method to start visual feedback (if running on a phone that supports it).
	 */
	public void startFlashing() {
		// Without a display nothing happens. Repeated calls add no timers, but they flash again at
		// level 1000.
		if(display != null) {
			if(flashTimer == null) {
				flashTimer = new Timer();
				FlashBacklightTask flashTask = new FlashBacklightTask(this);
				flashTimer.schedule(flashTask, 250, 500);
			}
			if(pulseTimer == null) {
				pulseTimer = new Timer();
				BacklightTask pulseTask = new BacklightTask(this);
				// Both periods are 500 ms and the starts are 250 ms vs 750 ms, so the two tasks
				// alternate every 250 ms.
				pulseTimer.schedule(pulseTask, 750, 500);
			}
			backlightLevel = 1000;
			display.flashBacklight(backlightLevel);
		}
	}

	/**
	 * Method to stop visual feedback (if running on a phone that supports it).
	 */
	public void stopFlashing() {
		boolean running = false;
		if(flashTimer != null) {
			flashTimer.cancel();
			flashTimer = null;
			running = true;
		}
		if(pulseTimer != null) {
			pulseTimer.cancel();
			pulseTimer = null;
			running = true;
		}
		// The backlight is reset only if a timer was running, so stopping while idle leaves the
		// display alone.
		if(running && (display != null)) {
			backlightLevel = 0;
			display.flashBacklight(backlightLevel);
		}
	}
}
