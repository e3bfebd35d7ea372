/*
 * Timer task that resends its Backlight's current flashLevel to the display under the display
 * lock, logging any error instead of throwing it so the timer keeps running.
 */
package unnamed;

import java.util.TimerTask;

final class BacklightPulseOneTask extends TimerTask
{

    private final Backlight backlight;

    BacklightPulseOneTask(final Backlight backlight)
    {
        this.backlight = backlight;
    }

    public final void run()
    {
        try
        {
            synchronized (backlight.display)
            {
                backlight.display.flashBacklight(backlight.flashLevel);
            }
        }
        catch (final Throwable e)
        {
            Log.logError("Backlight1 " + e.toString());
        }
    }
}
