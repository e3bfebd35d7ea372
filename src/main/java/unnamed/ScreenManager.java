package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Switches the screen shown on the display.
 */
public class ScreenManager
{
  public Display display;
  public Displayable currentScreen;

  
  
  ScreenManager (Display display) {
    this.display = display;
    // Starts from whatever the display already shows.
    currentScreen = this.display.getCurrent();
  }




  public final void setScreen (Object scene)
  {
    // A CanvasLayer given while progressDepth is above 0 falls through to the main-canvas branch.
    if (scene instanceof Displayable) {
      Displayable next_screen = (Displayable) scene;
      // Not set again while shown or on its way: MicroEmulator then hides it late and a form loses its focus.
      if (display.getCurrent() != next_screen || this.currentScreen != next_screen)
      Screens.switchTo(display, next_screen);
      this.currentScreen = next_screen;
    }
    else if (scene instanceof CanvasLayer
          && GuiMaster.progressDepth <= 0)
    {
      CanvasLayer comp = (CanvasLayer) scene;
      // Existing scenes are invalidated before onEnter adds the new layer.
      GuiMaster.instance.currentScreen.invalidateScenes();
      comp.onEnter();
      display.setCurrent(comp.getCanvas());
      this.currentScreen = comp.getCanvas();
    }
    // fall back to the main canvas
    else {
      if (this.currentScreen != null) {
        this.currentScreen.setTicker(null);
      }
      display.setCurrent(GuiMaster.instance.currentScreen);
      this.currentScreen = GuiMaster.instance.currentScreen;
    }
  }



  /** Same as setScreen (name used by the screens that show themselves). */
  public final void show (Object scene) {
    setScreen(scene);
  }

  /** Same as setScreen. */
  public final void setCurrent (Object scene) {
    setScreen(scene);
  }

  /** Same as setScreen. */
  public final void showScreen (Object scene) {
    setScreen(scene);
  }

  public final void showAlert (final Alert scene, final Displayable displayable) {
    // Posted behind the screen switches already queued: MicroEmulator shows an alert at once and
    // a queued switch would cover it.
    display.callSerially(new Runnable() { public void run() { display.setCurrent(scene, displayable); } });
    // Records the screen that shows after the alert, not the alert itself.
    this.currentScreen = displayable;
  }


  public ScreenManager () {
  }
}
