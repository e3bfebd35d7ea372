package unnamed;

/**
 * GpsCoordinatesForm that swaps the display between itself and the owner's canvas: onRefresh
 * activates and shows the form, while onBack deactivates it, puts the owner's canvas back into
 * full-screen mode and shows that canvas again.
 */
final class FullScreenToggleAction extends GpsCoordinatesForm {
    private final MainCanvas owner;

    FullScreenToggleAction(MainCanvas owner) {
        this.owner = owner;
    }

    public final void onBack() {
        this.setActive(false);
        MainCanvas mainCanvas;
        (mainCanvas = this.owner).canvas.setFullScreenMode(true);
        DisplayManager.getDisplayCanvas().show(this.owner.canvas);
    }

    public final void onRefresh() {
        this.setActive(true);
        DisplayManager.getDisplayCanvas().show(this);
    }
}
