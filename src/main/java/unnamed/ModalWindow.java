/*
 * Shows a Displayable through the ScreenManager and restores the screen that was current before it
 * when hidden; hide also wakes any threads waiting on this object. With the flag set, each command
 * on the window goes to a WindowCommandListener.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;

public final class ModalWindow
{
  private Displayable window;
  private Displayable previousDisplayable;
  boolean closeOnCommand;

  public ModalWindow(Displayable paramDisplayable, boolean paramBoolean)
  {
    this.window = null;
    this.previousDisplayable = null;
    this.closeOnCommand = true;

    this.window = paramDisplayable;
    if (paramBoolean)
      this.window.setCommandListener(new WindowCommandListener(this, this));
  }

  public final void show() {
    ScreenManager holder = GuiMaster.getDisplayHolder();
    if (holder == null)
      throw new RuntimeException("0043 show - display == null, did you forget to call \"GuiMaster.setDisplay(...)\"?");
    // The previous screen is recorded only when the window is not already current, so showing it
    // twice keeps the first one.
    if (holder.currentScreen != this.window)
    {
      this.previousDisplayable = holder.currentScreen;
    }
    holder.setScreen(this.window);
    if (holder.currentScreen != this.window)
      Log.logError("display.getCurrent()!=mWidget");
  }

  public final void hide()
  {
    ScreenManager holder = GuiMaster.getDisplayHolder();
    if (holder == null)
      throw new RuntimeException("0044 hide - display == null, did you forget to call \"GuiMaster.setDisplay(...)\"?");
    // When the window is not current, hide does nothing, and waiting threads are not woken.
    if (holder.currentScreen != this.window)
    {
      return;
    }
    holder.setScreen(this.previousDisplayable);
    this.previousDisplayable = null;

    synchronized (this) {
      notifyAll();
    }
  }
}
