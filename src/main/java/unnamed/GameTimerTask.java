/*
 * Timer task that schedules itself on the layer's timer as soon as it is built. Kind 8 runs once
 * and switches tracking on if it is off and the app context is available. On each tick, any other
 * kind switches tracking off when it is on. Otherwise, for tasks built with the five-argument
 * constructor, it calls the map view's navigate with kind and 12, but only while the layer is
 * inactive, the view is not zoomable and the layer is not paused.
 */
package unnamed;

import java.util.TimerTask;

final class GameTimerTask extends TimerTask {
    private int kind;
    boolean ran;
    private boolean autoMove;
    private final MapLayer2D layer;

    public GameTimerTask(MapLayer2D layer, int direction, int r, int no, boolean auto) {
        this.layer = layer;
        // The direction becomes kind, with no delay and a 25 ms period, so every direction except
        // 8 repeats every 25 ms.
        schedule(direction, 0, 25);
        autoMove = true;
    }

    public GameTimerTask(MapLayer2D layer, int action, int s1, int i) {
        this.layer = layer;
        schedule(action, s1, i);
    }

    private void schedule(int s, int w, int i) {
        this.kind = s;
        // kind 8 and a zero period run once; everything else repeats
        if (s == 8 || i == 0) {
            layer.timer.schedule(this, w);
        } else {
            layer.timer.schedule(this, w, i);
        }
    }

    public final void run() {
        ran = true;
        if (kind == 8) {
            if (!layer.isTracking() && AppContext.isAvailable()) {
                layer.setTracking(true);
            }
        } else {
            final MapView mapView;
            if (layer.isTracking()) {
                layer.setTracking(false);
            } else if (autoMove) {
                if (!MapLayer2D.isActive(layer) && !(mapView = layer.mapView).isZoomable() && !layer.isPaused()) {
                    (layer.mapView).navigate(kind, 12);
                }
            }
        }
    }
}
