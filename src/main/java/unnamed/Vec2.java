/*
 * Mutable 2D float vector with a difference, a dot product and a squared distance. equals compares
 * both components exactly and casts its argument to Vec2.
 */
package unnamed;

public final class Vec2 {

    public Vec2(float p_x, float p_y) {
        x = p_x;
        y = p_y;
    }

    public final String toString() {
        return x + ":" + y;
    }

    /**
     * No square root is taken, so (0,0) to (3,4) gives 25.
     */
    public final float distanceSquared(Vec2 p_dest) {
        return (x - p_dest.x) * (x - p_dest.x) + (y - p_dest.y) * (y - p_dest.y);
    }

    public final Vec2 minus(Vec2 p_dest) {
        return new Vec2(x - p_dest.x, y - p_dest.y);
    }

    public final float dot(Vec2 p_dest) {
        return x * p_dest.x + y * p_dest.y;
    }

    public final boolean equals(Object p_other) {
        Vec2 p = (Vec2)p_other;
        return x == p.x && y == p.y;
    }

    public float x, y;
}
