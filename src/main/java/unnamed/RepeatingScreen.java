/*
 * Backlight flasher that schedules a NokiaBacklightTask 2.5 s after the first start and every 7.5
 * s after that. It also exposes a repetition counter and a fixed key code table through static
 * accessors.
 */
package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Display;

public final class RepeatingScreen extends BacklightFlasher
{
    private int mRepetitions;

    private static final int keycodes[] = {
        69, 70
    };

    public RepeatingScreen(Display display)
    {
      super(display);
        mRepetitions = 0;
    }

    public final void startFlashing()
    {
       // An existing timer is kept, so a repeated start does not schedule a second task.
       if(flashTimer == null)
       {
          flashTimer = new Timer();
          flashTimer.schedule(new NokiaBacklightTask(this), 2500L, 7500L);
       }
    }

    public final void stopFlashing()
    {
      super.stopFlashing();
    }

    static int[] getSupportedCodes()
    {
      return keycodes;
    }

    static int getCounter(RepeatingScreen repeatingscreen)
    {
      return repeatingscreen.mRepetitions;
    }

    static int getAndIncrementCounter(RepeatingScreen repeatingscreen)
    {
      return repeatingscreen.mRepetitions++;
    }

}
