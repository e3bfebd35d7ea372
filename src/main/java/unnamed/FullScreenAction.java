/*
 * Asynchronous task that switches the owning screen's canvas to full-screen mode and then shows
 * that canvas on the display.
 */
package unnamed;

final class FullScreenAction extends AsyncTask {

  private final MessageItemList screen;

  FullScreenAction(MessageItemList screen) {
    this.screen = screen;
  }

  public final void execute() {
    screen.owner4.canvas.setFullScreenMode(true);
    DisplayManager.getDisplayCanvas().show(screen.owner4.canvas);
  }

}
