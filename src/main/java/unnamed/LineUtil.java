/*
 * Line-drawing helpers for lcdui Graphics. A stored thickness is used by drawDashedLine, thick
 * lines are built from parallel one-pixel lines, and paintOverlay lets GuiMaster's backLight set
 * the color for a y position.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LineUtil {
    private static int thickness = 1;

    public static void paintOverlay(Graphics g, int y) {
        if (GuiMaster.instance.backLight != null) {
            GuiMaster.instance.backLight.setGraphicsColor(g, y);
        }
    }

    public static boolean isActive() {
        return false;
    }

    public static void onStart() {
    }

    public static void onShow() {
    }

    public static void onPause() {
    }

    public static void onResume() {
    }

    public static void onRefresh() {
    }

    public static void onHide() {
    }

    public static void onLayout() {
    }

    /**
     * Returns the previous thickness so a caller can restore it.
     */
    public static int setThickness(int width) {
        int oldWidth = thickness;
        thickness = width;
        return oldWidth;
    }

    public static void drawDashedLine(Graphics g, int x0, int y0, int x1, int y1) {
        drawThickLine(g, x0, y0, x1, y1, thickness);
    }

    public static void drawThickLine(Graphics g, int x0, int y0, int x1, int y1, int width) {
        g.drawLine(x0, y0, x1, y1);
        // Mostly horizontal lines are thickened with vertical offsets, and others with horizontal
        // ones. Offsets alternate sides, so width 4 draws offsets 0, +1, -1 and +2; width 1 or
        // less draws only the base line.
        if (Math.abs(y0 - y1) < Math.abs(x0 - x1)) {
            int nr = 1;
            for (int i = 1; i < width; i++) {
                if (i % 2 != 0) {
                    g.drawLine(x0, y0 + nr, x1, y1 + nr);
                } else {
                    g.drawLine(x0, y0 - nr, x1, y1 - nr);
                    nr++;
                }
            }
            return;
        }
        int nr2 = 1;
        for (int i2 = 1; i2 < width; i2++) {
            if (i2 % 2 != 0) {
                g.drawLine(x0 + nr2, y0, x1 + nr2, y1);
            } else {
                g.drawLine(x0 - nr2, y0, x1 - nr2, y1);
                nr2++;
            }
        }
    }
}
