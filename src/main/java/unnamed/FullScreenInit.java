/*
 * Background task that shows the logo screen on the owner chain's canvas, switches that canvas to
 * full-screen mode and then makes it the display's current screen.
 */
package unnamed;

final class FullScreenInit extends AsyncTask {
    private final StatusUpdater owner;

    FullScreenInit(StatusUpdater owner) {
        this.owner = owner;
    }

    @Override
    public final void execute() {
        this.owner.owner.owner.canvas.showLogo(this.owner.owner.owner.logoScreen);
        this.owner.owner.owner.canvas.setFullScreenMode(true);
        DisplayManager.getDisplayCanvas().setScreen(this.owner.owner.owner.canvas);
    }
}
