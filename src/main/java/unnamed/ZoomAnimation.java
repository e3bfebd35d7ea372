/*
 * Animation that scrolls a map view from a start point toward an end point by an eased amount,
 * painting the layer's map each frame. The eased offset is added to the start coordinates on every
 * frame. Reset clears the layer's dragging state and turns GPS use back on for the track overlay.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class ZoomAnimation extends Animation {
    private final int endX;
    private final int startX;
    private final int duration;
    private final int endY;
    private final int startY;
    private final MapView view;
    private final MapLayer2D layer;

    ZoomAnimation(MapLayer2D layer, int from, int x1, int y1, int width, int height, int flags, int length, boolean active, int endX, int startX, int duration, int endY, int startY, MapView view) {
        super(0, 0, 0, 0, 40, 600, 2, true);
        this.layer = layer;
        this.endX = endX;
        this.startX = startX;
        this.duration = duration;
        this.endY = endY;
        this.startY = startY;
        this.view = view;
    }

    public final void drawFrame(Graphics g) {
        final double ease = easing();
        // The span is divided by duration in integer arithmetic before the easing factor is
        // applied. For example, a 250-unit span over duration 100 gives 2, not 2.5, per unit of
        // easing.
        int x = (int) ((endX - startX) / duration * ease) + startX;
        int y = (int) ((endY - startY) / duration * ease) + startY;
        view.tryScrollTo(x, y);
        MapLayer2D.getSelf(layer).paintMap(g);
    }

    public final Runnable reset() {
        final Runnable redraw = super.reset();
        MapLayer2D.clearDragging(layer, false);
        layer.trackOverlay.setUseGps(true);
        return redraw;
    }
}
