package unnamed;

import javax.microedition.lcdui.Display;

/**
 * Short haptic feedback for a tap on a touch control of the map screen.
 */
public final class TouchFeedback {
    /** Length of the vibration pulse in milliseconds. */
    private static final int PULSE_MS = 30;

    private TouchFeedback() {
    }

    /**
     * Vibrates briefly. Does nothing before the display is known or on devices that cannot
     * vibrate (vibrate returns false there).
     */
    public static void play() {
        GuiMaster master = GuiMaster.getInstance();
        if (master == null || master.displayHolder == null) {
            return;
        }
        Display display = master.displayHolder.display;
        if (display != null) {
            display.vibrate(PULSE_MS);
        }
    }
}
