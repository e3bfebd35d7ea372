/*
 * Drops focus from the layer's logo view when it holds it, then repaints the layer.
 */
package unnamed;

final class ExitTask implements Runnable {
    private final MapLayer2D layer;

    ExitTask(MapLayer2D layer) {
        this.layer = layer;
    }

    public final void run() {
        if (layer.logoView.isFocused()) {
            layer.logoView.setFocused(false);
        }
        layer.repaint();
    }
}
