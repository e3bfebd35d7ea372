/*
 * Computes a Cohen–Sutherland outcode for a track point against a grid rectangle.
 */
package unnamed;

public final class OutcodeCalculator {
   public static byte computeOutcode(TrackPoint point, int minX, int maxX, int minY, int maxY) {
    // Bit 1 means left of minX, 2 right of maxX, 4 below minY and 8 above maxY. A point left of
    // and above the rectangle gives 1+8 = 9.
    byte outcode = 0;
    if(point.gridX < minX) {
      ++outcode;
    } else if(point.gridX > maxX) {
      outcode += 2;
    }

    if(point.gridY < minY) {
      outcode += 4;
    } else if(point.gridY > maxY) {
      outcode += 8;
    }

    return outcode;
  }
}
