/*
 * Track pane that moves to the current position and unfocuses navigation mode when edit mode turns
 * on. It reports every edit-mode change to the layer's listener and passes hints on with display
 * code -1.
 */
package unnamed;

final class ProgressListener2 extends TrackPane {
    private final MapLayer2D layer;

    ProgressListener2(MapLayer2D layer, MapView mapView, int[] colors) {
        super(mapView, colors);
        this.layer = layer;
    }

    public final void setEditMode(boolean on) {
        super.setEditMode(on);
        if (on) {
            moveToCurrent(true);
            layer.navMode.setFocused(false);
        }
        MapLayer2D.getListener(layer).updateMenuState(on);
    }

    public final void showHint(String hint) {
        MapLayer2D.getListener(layer).showMessage(hint, -1);
    }
}
