/*
 * Base for positioned, paintable widgets. x and y are relative to the origin a parent passes to
 * paint, and offsetX/offsetY hold that origin where subclasses record it, so the hit tests work in
 * screen terms; height may be capped by maxHeight.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class Widget {
    public int x;
    public int y;
    boolean visible;
    private FontHolder host;
    public int height;
    public int width;
    private int maxHeight;
    public int offsetX;
    public int offsetY;
    public Font font;
    public Panel parent;

    public Widget() {
        this.visible = true;
        this.height = 0;
        this.width = 0;
        this.maxHeight = 0;
        this.offsetX = 0;
        this.offsetY = 0;
        this.parent = null;
    }

    public abstract void paint(int left, int top, Graphics graphics);

    /**
     * Also sets height when none has been set yet.
     */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        if(this.height == 0) {
            this.height = this.maxHeight;
        }

    }

    public abstract int getPreferredHeight(int width);

    public void setHost(FontHolder host) {
        this.host = host;
    }

    public FontHolder getHost() {
        return this.host;
    }

    public boolean handlePointer(int px, int py) {
        return false;
    }

    /**
     * The smaller of height and a positive maxHeight: height 200 with maxHeight 120 gives 120, and
     * maxHeight 0 gives 200.
     */
    public final int getEffectiveHeight() {
        return this.maxHeight > 0 && this.maxHeight < this.height?this.maxHeight:this.height;
    }

    /**
     * Uses the full height, while containsInBounds uses the capped one; edges count as inside.
     */
    public boolean contains(int px, int py) {
        return this.x + this.offsetX <= px && px <= this.x + this.offsetX + this.width && this.y + this.offsetY <= py && py <= this.y + this.offsetY + this.height;
    }

    protected final boolean containsInBounds(int px, int py) {
        int left = this.x + this.offsetX;
        int top = this.y + this.offsetY;
        return left <= px && px <= left + this.width && top <= py && py <= top + this.getEffectiveHeight();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
