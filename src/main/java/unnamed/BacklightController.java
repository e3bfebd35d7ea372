package unnamed;

import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectUtils;

import java.util.Timer;

import javax.microedition.lcdui.Graphics;

public class BacklightController extends Backlight {

    /**
     * 50 is the default. -1 marks flashing as stopped, and both 100 and -1 make setLevel a no-op.
     */
    private int brightness = 50;
    private int pulseCount;

    /**
     * Turns backlight on at full brightness for the next two pulses, unless
     * the level is 100 or flashing was stopped.
     */
    public final void setLevel(int level) {
        if (brightness == 100 || brightness == -1)
            return;
        // The level argument is not used. PulseTask uses up these two pulses at full brightness.
        pulseCount = 2;
        DeviceControl.setLights(0, 100);

    }

    /**
     * After all scheduled pulses turn backlight to given level.
     */
    public final void setSecondaryLevel(int brightness) {
        // Values outside 0..100 fall back to 50, e.g. 150 gives 50. This also replaces the -1 set
        // by stopFlashing, so setLevel works again afterwards.
        this.brightness = (brightness >100||brightness<0) ? 50 : brightness;
        DeviceControl.setLights(0, this.brightness);
    }

    /**
     * Returns the last level given with setSecondary level.
     */
    public final int getLevel() {
        return brightness;
    }

    /**
     * Set the color of Graphics g to nativ int color.
     */
    public final void setGraphicsColor(Graphics g, int color) {
        DirectUtils.getDirectGraphics(g).setARGBColor(color);
    }

    /**
     * Starts backlight puls on maximum brightness.
     */
    public final void startFlashing() {
        // The timer is created only once. The first pulse comes after 4 s, then one every 8 s.
        if (flashTimer == null) {
            flashTimer = new Timer();
            PulseTask timerTask = new PulseTask(this);
            flashTimer.schedule(timerTask, 4000, 8000);
        }
    }

    /**
     * Stops flashing.
     */
    public final void stopFlashing() {
        super.stopFlashing();
        // -1 turns later setLevel calls into no-ops.
        brightness = -1;
    }

    static int readPulseCount(BacklightController controller) {
        return controller.pulseCount;
    }

    static int readBrightness(BacklightController controller) {
        return controller.brightness;
    }

    static int decrementPulseCount(BacklightController controller) {
        // Post-decrement returns the count before it is lowered.
        return controller.pulseCount--;
    }
}
