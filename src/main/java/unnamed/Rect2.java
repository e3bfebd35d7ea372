/*
 * Axis-aligned rectangle stored as its four edges; setBounds turns a width and height into the
 * right and bottom edges.
 */
package unnamed;

public final class Rect2 {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public Rect2() {
        this.left = 0;
        this.top = 0;
        this.right = 0;
        this.bottom = 0;
    }

    public Rect2(int l, int t, int r, int b) {
        this.left = l;
        this.top = t;
        this.right = r;
        this.bottom = b;
    }

    public final void setBounds(int l, int t, int w, int h) {
        this.left = l;
        this.top = t;
        this.right = l + w;
        this.bottom = t + h;
    }

    public final int getHeight() {
        return this.bottom - this.top;
    }

    public final boolean contains(int x, int y) {
        // Inclusive on all four edges, so after setBounds(0, 0, 10, 10) the point (10, 10) is
        // inside.
        if (this.left <= x && x <= this.right && this.top <= y && y <= this.bottom) {
            return true;
        } else {
            return false;
        }
    }
}
