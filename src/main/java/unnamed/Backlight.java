/*
 * Controls the device backlight. The create factory picks a platform-specific subclass by loading
 * classes at run time; this base class flashes the light with two timers. Its level setters do
 * nothing, and getLevel reports -1. startFlashing and stopFlashing share the timers and flashLevel
 * with the two pulse tasks, and this class and the tasks call the display only while holding the
 * display's lock.
 */
package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public class Backlight {

  /**
   * Cached backend choice shared by all instances. 0 means none found yet and is probed again, 1
   * and 2 come from the probes, and 3 and 4 are used only when the field already holds them.
   */
  public static int backend = 0;

  public void setLevel(int level) {
  }

  public void setSecondaryLevel(int level) {
  }

  public int getLevel() {
      return -1;
  }

  public void setGraphicsColor(Graphics g, int c) {
      g.setColor(c);
  }

  public void startFlashing() {
      // Both timers are created only when absent, so repeated calls do not stack tasks. The tasks
      // share a 500 ms period with first runs at 250 and 750 ms, so they alternate and resend the
      // level every 250 ms. The direct call below lights it at once.
      flashLevel = 1000;

      if (display != null) {

          if (flashTimer == null) {
              flashTimer = new Timer();
              BacklightPulseOneTask pt = new BacklightPulseOneTask(this);
              flashTimer.schedule(pt, 250, 500);
          }

          if (secondTimer == null) {
              secondTimer = new Timer();
              BacklightPulseTwoTask spt = new BacklightPulseTwoTask(this);
              secondTimer.schedule(spt, 750, 500);
          }

          synchronized (display) {
              display.flashBacklight(flashLevel);
          }
      }
  }

  public void stopFlashing() {
      boolean needUpdate = false;

      if (flashTimer != null) {
          flashTimer.cancel();
          flashTimer = null;
          needUpdate = true;
      }

      if (secondTimer != null) {
          secondTimer.cancel();
          secondTimer = null;
          needUpdate = true;
      }

      // Nothing is sent when no timer was running, so stopFlashing without a prior start leaves
      // the display alone.
      if (needUpdate && display != null) {
          flashLevel = 0;
          synchronized (display) {
              display.flashBacklight(flashLevel);
          }
      }
  }

  Timer flashTimer = null;
  private Timer secondTimer = null;
  /**
   * Level the pulse tasks send on each tick: 1000 while flashing, 0 after stop.
   */
  int flashLevel = 0;

  protected Display display;

  /**
   * Picks a platform-specific implementation when one is available,
   * otherwise this plain implementation.
   */
  public static Backlight create(Display dis) {

      // Probing is skipped once backend is non-zero, so lookups run only until a choice sticks;
      // the first probe takes priority over the second.
      if (backend == 0) {
          try {
              Class.forName("net.rim.device.api.system.Backlight");
              backend = 2;
          } catch (Throwable ex) {
              backend = 0;
          }
      }

      if (backend == 0) {
          try {
              Class.forName("com.nokia.mid.ui.DirectUtils");
              backend = 1;
          } catch (Throwable ex) {
              backend = 0;
          }
      }

      switch (backend) {
          case 1:
              try {
                  Class chale = Class.forName("unnamed.BacklightController");
                  Backlight nbl = (Backlight) chale.newInstance();
                  nbl.display = dis;
                  return nbl;
              } catch (Throwable ex) {
                  // Any failure to load, instantiate or cast the subclass resets backend to 0 and
                  // falls through to the plain implementation; the next create call probes again.
                  backend = 0;
              }
              break;
          case 2:
              try {
                  Class chale = Class.forName("fendelor.util.RimBackLight");
                  Backlight nbl = (Backlight) chale.newInstance();
                  nbl.display = dis;
                  return nbl;
              } catch (Throwable ex) {
                  backend = 0;
              }
              break;
          case 3:
              try {
                  Class chale = Class.forName("unnamed.tq");
                  Backlight nbl = (Backlight) chale.newInstance();
                  nbl.display = dis;
                  return nbl;
              } catch (Throwable ex) {
                  backend = 0;
              }
              break;
          case 4:
              try {
                  Class chale = Class.forName("fendelor.util.IPhoneBackLight");
                  Backlight nbl = (Backlight) chale.newInstance();
                  nbl.display = dis;
                  return nbl;
              } catch (Throwable ex) {
                  backend = 0;
              }
              break;
          default:
              break;
      }

      // Create a stub implementation if we didn't find anything above
      return new Backlight(dis);
  }


  /**
   * Used by newInstance in create, which then assigns display on the returned object.
   */
  protected Backlight() {
  }

  protected Backlight(Display dis) {
      this.display = dis;
  }

}
