package unnamed;

import javax.microedition.lcdui.Graphics;

/** Backlight implementation that switches the light on and off directly. */
public class tq extends Backlight {

  /**
   * No timers: each call passes a fixed duration straight to flashBacklight.
   */
  public final void startFlashing() {
      display.flashBacklight(1);
  }

  public final void setGraphicsColor(Graphics g, int c) {
      g.setColor(c);
  }

  public final void stopFlashing() {
      display.flashBacklight(0);
  }

}
