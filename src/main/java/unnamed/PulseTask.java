/*
 * Timer task that pulses the backlight. While the controller's pulse count is positive, each run
 * sets the lights to 100 and counts down by one; otherwise it restores the controller's stored
 * brightness.
 */
package unnamed;

import com.nokia.mid.ui.DeviceControl;

import java.util.TimerTask;

final class PulseTask extends TimerTask {
    private final BacklightController backlightNokia;
    PulseTask(BacklightController backlightNokia) {
        this.backlightNokia = backlightNokia;
    }
    public final void run() {
        try {
            if (BacklightController.readPulseCount(backlightNokia) <= 0) {
                DeviceControl.setLights(0,
                        BacklightController.readBrightness(backlightNokia));
            } else {
                DeviceControl.setLights(0, 100);
                BacklightController.decrementPulseCount(backlightNokia);
            }
        } catch (Throwable e) {
            // A caught error is logged so the exception never escapes run(), which would stop the
            // Timer.
            Log.logError("BacklightNokia " + e.toString());
        }
    }
}
