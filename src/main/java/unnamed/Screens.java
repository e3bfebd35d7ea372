package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class Screens {
  private Display display;
  public Displayable current;
  /** The screen asked for on the display and not yet shown. */
  private static Displayable coming;

  Screens(Display display) {
    this.display = display;
    // Starts as whatever the display shows when this object is built.
    this.current = this.display.getCurrent();
  }

  public final void setScreen(Displayable screen) {
    // Not set again while shown or on its way: MicroEmulator then hides it late and a form loses its focus.
    if (this.display.getCurrent() != screen || this.current != screen)
    switchTo(this.display, screen);
    this.current = screen;
  }

  /** Sets the display's screen unless it is on its way (asked for by this class or ScreenManager, not yet shown). */
  static void switchTo(Display display, final Displayable screen) {
    if (coming == screen) return;
    display.setCurrent(coming = screen);
    // Runs once the queued switch has shown it.
    display.callSerially(new Runnable() { public void run() { if (coming == screen) coming = null; } });
  }

  /** Same as setScreen (name used by the screens that show themselves). */
  public final void show(Displayable screen) {
    setScreen(screen);
  }

  /** Same as setScreen. */
  public final void setCurrent(Displayable screen) {
    setScreen(screen);
  }

  /** Same as setScreen. */
  public final void setDisplayable(Displayable screen) {
    setScreen(screen);
  }

  /** Same as setScreen. */
  public final void showScreen(Displayable screen) {
    setScreen(screen);
  }

  /** Same as setAlert. */
  public final void showAlert(Alert alert, Displayable next) {
    setAlert(alert, next);
  }

  public final void setAlert(Alert alert, Displayable next) {
    // Over the screen shown now the alert is posted like any screen, so a command menu that
    // MicroEmulator closes after the command does not cover it.
    if (next != null && next == this.current) this.display.setCurrent(alert); else
    this.display.setCurrent(alert, next);
    // Records the screen shown after the alert, not the alert itself.
    this.current = next;
  }
}
