package unnamed;

/**
 * A single location fix; isValid tells whether the position and values can be used.
 */
public interface LocationReading {
   float getAltitude();

   Coordinate2 getPosition();

   boolean isValid();

   float getSpeed();

   /** Horizontal precision, NaN if unknown. */
   float getPrecision();

   /** Satellite count, -1 if unknown. */
   int getSatellites();
}
