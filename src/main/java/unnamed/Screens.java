package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class Screens {
  private Display display;
  public Displayable current;

  Screens(Display display) {
    this.display = display;
    // Starts as whatever the display shows when this object is built.
    this.current = this.display.getCurrent();
  }

  public final void setScreen(Displayable screen) {
    this.display.setCurrent(screen);
    this.current = screen;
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
    this.display.setCurrent(alert, next);
    // Records the screen shown after the alert, not the alert itself.
    this.current = next;
  }
}
