/*
 * Holds a map position, level and one-character kind; toString joins them with commas, e.g.
 * "1.5,2.0,3,a".
 */
package unnamed;

public final class MapPoint {
    public float positionX;
    public float positionY;
    public int level;
    private char kind;

    public MapPoint(float x, float y, int level, char kind) {
        positionX = x;
        positionY = y;
        this.level = level;
        this.kind = kind;
    }

    public final String toString() {
        return (new StringBuffer()).append(positionX).append(",").append(positionY).append(",").append(level).append(",").append(kind).toString();
    }
}
