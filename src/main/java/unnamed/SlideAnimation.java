/*
 * Fling animation that pans the layer's map view away from an origin with steadily decreasing
 * speed and repaints the map on every frame. Each frame turns the time since startMillis into a
 * distance along the axis chosen by horizontal. The other axis follows the deltaY/deltaX slope.
 * Movement runs against the sign of the delta on the chosen axis. Reset clears the dragging state
 * and turns GPS use back on for the track overlay.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class SlideAnimation extends Animation {
    private float lastOffset;
    private final long startMillis;
    private final float velocity;
    private final int extra;
    private final boolean horizontal;
    private final float deltaY;
    private final float deltaX;
    private final int originX;
    private final int originY;
    private final MapLayer2D layer;

    SlideAnimation(MapLayer2D layer, int cx, int cy, int cw, int cheight, int csteps, int cinterval, int cmode, boolean loop, long startMillis, float velocity, int extra, boolean horizontal, float deltaY, float deltaX, int originX, int originY) {
        super(0, 0, 0, 0, 20, 600, 2, true);
        this.layer = layer;
        this.startMillis = startMillis;
        this.velocity = velocity;
        this.extra = extra;
        this.horizontal = horizontal;
        this.deltaY = deltaY;
        this.deltaX = deltaX;
        this.originX = originX;
        this.originY = originY;
    }

    public final void drawFrame(Graphics g) {
        final float elapsed = System.currentTimeMillis() - startMillis;
        // distance covered under constant deceleration; stops once it starts shrinking
        float d = velocity * elapsed - 0.002F * (elapsed * elapsed / 2.0F);
        // Example: with velocity 1.2, d peaks at elapsed 600 ms (velocity / 0.002) with 720 - 360
        // = 360. The first later frame, with a smaller d, marks the animation finished and leaves
        // the view where it was.
        if (d < lastOffset) {
            finished = true;
        } else {
            lastOffset = d;
            if (horizontal) {
                // Example: deltaX 40 and deltaY 10 give a slope of 0.25, so at d = 100 the view
                // scrolls to origin minus (100, 25).
                final float ky = deltaY / deltaX;
                final float dy = ky * d;
                if (deltaX > 0) {
                    layer.mapView.scrollTo((int) -d + originX, (int) -dy + originY, false);
                } else {
                    layer.mapView.scrollTo((int) d + originX, (int) dy + originY, false);
                }
            } else {
                final float kx = deltaX / deltaY;
                final float dx = kx * d;
                if (deltaY > 0) {
                    layer.mapView.scrollTo((int) -dx + originX, (int) -d + originY, false);
                } else {
                    layer.mapView.scrollTo((int) dx + originX, (int) d + originY, false);
                }
            }
        }

        // Painting happens after the finished check too, so the last frame still draws the map.
        MapLayer2D.getSelf(layer).paintMap(g);
    }

    /**
     * Returns the base class's runnable only after the layer's dragging flag is cleared and the
     * track overlay uses GPS again.
     */
    public final Runnable reset() {
        final Runnable redraw = super.reset();
        MapLayer2D.clearDragging(layer, false);
        layer.trackOverlay.setUseGps(true);
        return redraw;
    }
}
