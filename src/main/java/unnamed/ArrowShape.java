/*
 * Draws a pointer shape rotated about a screen position: each group of three points becomes two
 * thick boxes joining its second and third points to its first, in the pointer colour.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Polygon shape drawn as thick rotated lines, three points per segment pair.
 */
public final class ArrowShape {
    public int[] points;

    ArrowShape(int[] pointsIn) {
        points = pointsIn;
    }

    public final void drawRotated(Graphics g, int x, int y, double angle) {
        // Shifts the heading by a quarter turn before rotating, so angle 90 rotates by 0 degrees
        // and angle 0 by 270.
        double ang = (angle + 270) % 360;
        float[] pred = new float[points.length];
        float[] aft = new float[points.length];
        int original = g.getColor();
        for (int i = 0; i < points.length; i += 2) {
            pred[i] = x + points[i];
            pred[i + 1] = y + points[i + 1];
        }
        MapSymbols.getCache().setRotation((float)Math.toRadians(ang), x, y);
        MapSymbols.getCache().transform(pred, 0, aft, 0, points.length / 2);
        g.setColor(MapSymbols.pointerColor);
        // Steps six coordinates at a time, so points must hold whole groups of three points.
        for (int i = 0; i < points.length; i += 6) {
            int xa = MathUtil.round(aft[i]);
            int ya = MathUtil.round(aft[i + 1]);
            int x0 = MathUtil.round(aft[i + 2]);
            int y0 = MathUtil.round(aft[i + 3]);
            int x1 = MathUtil.round(aft[i + 4]);
            int y1 = MathUtil.round(aft[i + 5]);
            int width = (int) (MapSymbols.symbolWidth * MapSymbols.pointerScale);
            MapSymbols.drawBox(g, x0, y0, xa, ya, width);
            MapSymbols.drawBox(g, x1, y1, xa, ya, width);
        }
        g.setColor(original);
    }
}
