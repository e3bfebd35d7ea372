/*
 * A fixed LocationReading whose altitude, position and speed are set at construction. It always
 * reports itself valid, with NaN precision and -1 satellites to mark them unknown. The source
 * argument is not kept.
 */
package unnamed;

final class StaticLocationFix implements LocationReading {
  private final float altitude;
  private final Coordinate2 position;
  private final float speed;

   StaticLocationFix(LocationSource source, float altitude, Coordinate2 position, float speed) {
    this.altitude = altitude;
    this.position = position;
    this.speed = speed;
  }

   public final float getAltitude() {
    return this.altitude;
  }

   public final Coordinate2 getPosition() {
    return this.position;
  }

   public final boolean isValid() {
    return true;
  }

   public final float getSpeed() {
    return this.speed;
  }

   public final float getPrecision() {
    return Float.NaN;
  }

   public final int getSatellites() {
    return -1;
  }
}
