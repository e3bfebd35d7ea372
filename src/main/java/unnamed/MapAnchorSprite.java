/*
 * Animates a cross-shaped marker at the centre of the map view. start() centres the 144 by 144
 * frame, picks the turn direction from the heading and sets phase to 1. Each drawFrame() scales
 * the cross by phase, rotates it by the heading and moves it to the centre, then changes phase or
 * heading according to remainingTime(). reset() then hands tick to HeadingTracker and re-applies
 * the view's anchor.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Animation that draws a cross-shaped marker at the map center, grows it,
 * turns it toward a heading in 10-degree steps and shrinks it again,
 * then re-applies the map anchor when it ends.
 */
public final class MapAnchorSprite extends Animation {
    private int phase = 0;
    private int heading = 0;
    private int turnDelta = 0;
    private int stepSize = 0;
    private int tick;
    private boolean isShort;
    private MapView2 target;

    /**
     * The position is set in start() once the map center is known.
     */
    public MapAnchorSprite(int ln, int lt) {
        super(0, 0, 144, 144, 25);
        this.enabled = false;
    }

    /**
     * @param heading heading passed through HeadingTracker.getOrientationOffset
     * @param unused unused
     * @param tv view to animate
     */
    public final void start(int heading, int unused, MapView2 tv) {
        this.target = tv;
        this.left = MapView2.halfWidth - (this.width / 2);
        this.top = MapView2.halfHeight - (this.height / 2);
        // Integer division: the width of 144 gives a step of 3.
        this.stepSize = this.width / 46;
        this.tick = 0;
        this.heading = HeadingTracker.getOrientationOffset(heading);
        // Signed difference between the target heading and the orientation offset for heading 0;
        // its sign picks the turn direction below.
        int offset = HeadingTracker.signedAngleDifference(this.heading, HeadingTracker.getOrientationOffset(0));
        // Only an offset strictly between -180 and 180 counts as short.
        this.isShort = offset < 180 && offset > -180;
        if (offset < 0) {
            this.turnDelta = -10;
        } else {
            this.turnDelta = 10;
        }
        if (this.isShort) {
            start(23, 1);
        } else {
            start(32, 1);
        }
        // drawFrame scales by phase times 0.1, so the first frame draws the cross at a tenth of
        // its size.
        this.phase = 1;
    }

    public final void drawFrame(Graphics g) {
        super.drawFrame(g);
        TriangleShape shape = MapSymbols.trackStyle;
        int xm = MapView2.halfWidth;
        int ym = MapView2.halfHeight;
        int zoom = this.phase;
        int hd = this.heading % 360;
        int ang = (hd + 270) % 360;
        float[] pred = new float[shape.vertices.length];
        float[] aft = new float[shape.vertices.length];
        // With phase 10 the 30-unit arms are drawn at full length; with phase 4 they are 12
        // pixels.
        float scale = zoom * 0.1f;
        for (int i = 0; i < shape.vertices.length; i += 2) {
            pred[i] = shape.vertices[i];
            pred[i + 1] = shape.vertices[i + 1];
        }
        int original = g.getColor();
        // Order matters: scale and rotate about the origin first, then translate to the centre;
        // translating earlier would swing the cross around the screen origin.
        MapSymbols.getCache().setScale(scale, scale);
        MapSymbols.getCache().transform(pred, 0, aft, 0, shape.vertices.length / 2);
        MapSymbols.getCache().setRotation((float)Math.toRadians(ang), 0.0f, 0.0f);
        MapSymbols.getCache().transform(aft, 0, pred, 0, shape.vertices.length / 2);
        MapSymbols.getCache().setTranslation(xm, ym);
        MapSymbols.getCache().transform(pred, 0, aft, 0, shape.vertices.length / 2);
        g.setColor(MapSymbols.shadowColor);
        int xa = MathUtil.round(aft[0]);
        int ya = MathUtil.round(aft[1]);
        int x = MathUtil.round(aft[2]);
        int y = MathUtil.round(aft[3]);
        int x02 = MathUtil.round(aft[4]);
        int y02 = MathUtil.round(aft[5]);
        int x13 = MathUtil.round(aft[6]);
        int y13 = MathUtil.round(aft[7]);
        // Each box joins a pair of opposite arms; the first vertex gets the track image and the
        // other three the pointer image.
        MapSymbols.drawBox(g, xa, ya, x, y, MapSymbols.symbolWidth);
        MapSymbols.drawBox(g, x02, y02, x13, y13, MapSymbols.symbolWidth);
        g.drawImage(MapSymbols.trackImage, xa - MapSymbols.symbolHalfWidth, ya - MapSymbols.symbolHalfWidth, 20);
        g.drawImage(MapSymbols.pointerImage, x - MapSymbols.symbolHalfWidth, y - MapSymbols.symbolHalfWidth, 20);
        g.drawImage(MapSymbols.pointerImage, x02 - MapSymbols.symbolHalfWidth, y02 - MapSymbols.symbolHalfWidth, 20);
        g.drawImage(MapSymbols.pointerImage, x13 - MapSymbols.symbolHalfWidth, y13 - MapSymbols.symbolHalfWidth, 20);
        g.setColor(original);
        int remaining = this.remainingTime();
        // With remaining 20, a long run turns by turnDelta and a short run grows; any value from 8
        // to 16 always turns; 7 or less shrinks.
        if (remaining > 7 && (remaining <= 16 || (remaining <= 25 && !this.isShort))) {
            heading += this.turnDelta;
            return;
        }
        if (remaining > 7) {
            this.phase += this.stepSize;
            return;
        }
        this.phase -= this.stepSize;
    }

    /**
     * Ends the animation: passes tick to HeadingTracker.setOrientation and
     * re-applies the map anchor, logging any failure.
     */
    public final Runnable reset() {
        Runnable c = super.reset();
        // Passes tick, which start() sets to 0.
        HeadingTracker.setOrientation(this.tick);
        try {
            this.target.applyAnchor();
            return c;
        } catch (Exception ce) {
            Log.logAndShowException("Set MapAnchor Error", ce);
            return c;
        }
    }
}
