/*
 * Draws an arrow icon whose five points are offset to a screen position and rotated about it, with
 * a round image at the fifth point and the head filled in a given colour.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Arrow icon built from five rotated points, with a round image drawn
 * at the last point.
 */
public final class ShapeSprite {
    private int[] points;
    private Image image;
    private int imageOffset;

    ShapeSprite(int[] pointsIn, int size) {
        this.points = pointsIn;
        // The image is twice size across; imageOffset of size centres it, so size 6 gives a
        // 12-pixel image drawn 6 pixels up and left of the point.
        this.image = MapSymbols.createImage(size << 1, -1593835521, 14540253);
        this.imageOffset = size;
    }

    public final void draw(Graphics g, int x, int y, double angle, boolean isMax, int color) {
        float[] pred = new float[this.points.length];
        float[] aft = new float[this.points.length];
        int original = g.getColor();
        for (int i = 0; i < this.points.length; i += 2) {
            pred[i] = x + this.points[i];
            pred[i + 1] = y + this.points[i + 1];
        }
        MapSymbols.getCache().setRotation((float)Math.toRadians(angle), x, y);
        MapSymbols.getCache().transform(pred, 0, aft, 0, this.points.length / 2);
        // Only a ten-coordinate array is drawn; any other length just restores the colour.
        if (this.points.length == 10) {
            int xa = MathUtil.round(aft[0]);
            int ya = MathUtil.round(aft[1]);
            int x0 = MathUtil.round(aft[2]);
            int y0 = MathUtil.round(aft[3]);
            int x1 = MathUtil.round(aft[4]);
            int y1 = MathUtil.round(aft[5]);
            int x2 = MathUtil.round(aft[6]);
            int y2 = MathUtil.round(aft[7]);
            int x3 = MathUtil.round(aft[8]);
            int y3 = MathUtil.round(aft[9]);
            // Drawn first so the triangles paint over it; anchor 20 is TOP plus LEFT.
            g.drawImage(this.image, x3 - this.imageOffset, y3 - this.imageOffset, 20);
            g.setColor(10526880);
            g.drawLine(xa, ya, x1, y1);
            g.drawLine(xa, ya, x2, y2);
            g.setColor(color);
            g.fillTriangle(xa, ya, x0, y0, x1, y1);
            g.fillTriangle(xa, ya, x0, y0, x2, y2);
            g.setColor(10526880);
            g.fillTriangle(x3, y3, x0, y0, x1, y1);
            g.fillTriangle(x3, y3, x0, y0, x2, y2);
        }
        g.setColor(original);
    }
}
