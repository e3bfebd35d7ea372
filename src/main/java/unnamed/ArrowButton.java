/*
 * Draws a square scroll arrow as a rounded backdrop with the move icon on top, turned half a turn
 * for the up variant, and hit-tests touches against a padded box around it. paint stores the
 * origin it was given in offsetX/offsetY, and contains reads those values, so hit tests match the
 * last painted position.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ArrowButton extends Widget {
    private boolean up;
    /**
     * Half the icon size; contains widens the touch box by this amount.
     */
    private int half;
    private Image icon;
    int iconSize;

    public ArrowButton(boolean up) {
        this.width = MenuItem.getMinItemHeight();
        this.height = MenuItem.getMinItemHeight();
        this.up = up;
        this.icon = IconLoader.loadIconNoScale("move.png");
        this.iconSize = this.icon.getHeight();
        this.half = this.iconSize / 2;
    }

    public final void paint(int left, int top, Graphics graphics) {
        this.offsetX = left;
        this.offsetY = top;
        // With a 32 px icon the margin is 4, so the backdrop is a 36 px square starting 2 px
        // before the icon, with corner arcs of 8.
        int margin = this.iconSize / 8;
        int color = graphics.getColor();
        LineUtil.paintOverlay(graphics, -1059004192);
        int iconX;
        int iconY;
        if(this.up) {
            iconX = left + this.x - 1;
            iconY = top + this.y;
            graphics.fillRoundRect(iconX - margin / 2, iconY - margin / 2, this.iconSize + margin, this.iconSize + margin, margin << 1, margin << 1);
            graphics.setColor(color);
            // Transform 3 is Sprite.TRANS_ROT180 in MIDP, so the up arrow is the icon rotated 180
            // degrees.
            graphics.drawRegion(this.icon, 0, 0, this.iconSize, this.iconSize, 3, iconX, iconY, Graphics.LEFT | Graphics.TOP);
        } else {
            iconX = left + this.x - 1;
            // The down variant sits above y with its bottom edge on y, while the up variant starts
            // at y.
            iconY = top + this.y - this.iconSize;
            graphics.fillRoundRect(iconX - margin / 2, iconY - margin / 2, this.iconSize + margin, this.iconSize + margin, margin << 1, margin << 1);
            graphics.setColor(color);
            graphics.drawRegion(this.icon, 0, 0, this.iconSize, this.iconSize, 0, iconX, iconY, Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Reports no height, so it adds nothing when a container sums preferred heights.
     */
    public final int getPreferredHeight(int width) {
        return 0;
    }

    /**
     * Example with a 32 px icon (margin 4, half 16), relative to the painted origin: the up
     * variant spans x-5 to x+47 and y-16 to y+36, and the down variant spans the same x range and
     * y-50 to y+18.
     */
    public final boolean contains(int px, int py) {
        int margin = this.iconSize / 8;
        int minX;
        int minY;
        int maxX;
        int maxY;
        if(this.up) {
            minX = this.offsetX + this.x - 3;
            minX -= margin / 2;
            minY = this.offsetY + this.y;
            minY -= this.half;
            maxX = minX + (this.iconSize + margin) + this.half;
            maxY = minY + (this.iconSize + margin) + this.half;
        } else {
            minX = this.offsetX + this.x - 3;
            minX -= margin / 2;
            minY = this.offsetY + this.y;
            minY = minY - this.iconSize - margin / 2;
            maxX = minX + (this.iconSize + margin) + this.half;
            maxY = minY + (this.iconSize + margin) + this.half;
            minY -= this.half;
        }

        return minX <= px && px <= maxX && minY <= py && py <= maxY;
    }
}
