package unnamed;

/**
 * Superclass of NMEA sentences.
 * Does not deal with parsing, but is a location in itself ...
 */
public abstract class NmeaSentence implements GpsDataSource {

   protected Coordinate location =  new Coordinate (0.0, 0.0, -1f);

   /** -1: none, 0: invalid, 1: estimate, 2: gps, 3: dgps */
   protected int quality         = -1;

   /** Satellite count */
   protected int satellites      = -1;

   /** Horizontal dilution of precision, -1 if unknown */
   protected float grade = -1f;

   /** Speed over ground in m/s, -1 if unknown */
   protected float speed = -1f;

   /** Track angle in degrees, -1 if unknown */
   protected float course = -1f;

   protected boolean ready    = false;

   protected boolean finished = false;

   abstract public boolean parseField(int index, String value);
   abstract public void   markParsed(boolean isValid);
   abstract public GpsDataSource copy();

   /**
    * Merges another sentence into this one. Only values the other sentence actually knows
    * overwrite ours; its unknown markers (-1 or an undefined location) keep the current value.
    * Merging a GGA and an RMC therefore yields altitude from one and speed from the other.
    */
   public final void copyFrom (NmeaSentence other) {
      if (other.location.isDefined()) {
         location.setLatitude(other.location.getLatitude());
         location.setLongitude(other.location.getLongitude());
      }
      // -1 is the unknown-altitude marker from the initial coordinate, so it is never copied over
      // a real altitude.
      if (other.location.getAltitude() != -1f) {
         location.setAltitude(other.location.getAltitude());
      }
      quality = other.quality >= 0 ? other.quality : quality;
      satellites = other.satellites >= 0 ? other.satellites : satellites;
      // Strictly greater than -1, so the -1 "unknown" marker never replaces a known value.
      grade   = other.grade >  -1f ? other.grade : grade;
      speed   = other.speed >  -1f ? other.speed : speed;
      course  = other.course > -1f ? other.course : course;
   }

   /**
    * Clears the ready and finished flags.
    */
   public final void reset() {
      ready = false;
      finished = false;
   }

   public String sentenceType() {
      return "NOT";
   }

   public final boolean hasFix2 () {
      return ready;
   }

   public final boolean isComplete () {
      return finished;
   }

   /**
    * Printable, human readable representation.
    */
   public String toString () {
      String ret;
      ret =
         sentenceType() +
         " loc("+location+") " +
         "Qy("+quality+") " +
         "Pr("+(grade*100)+") " +
         "Sat("+satellites+")";
      return ret;
   }


   /**
    * Returns the GPS Location
    */
   public final Coordinate getPosition () {
      return location;
   }

   public final void setLocation(Coordinate loc) {
      location = loc;
   }

   /**
    * True if latitude or longitude is more than 0.1 away from zero.
    */
   public final boolean hasFix () {
      double x = location.getLatitude();
      double y = location.getLongitude();
      // The initial location is (0,0), so a band of ±0.1 degrees around zero counts as no fix. A
      // real position that close to both zero lines also reads as no fix.
      return x > 0.1 || y > 0.1
          || x < -.1 || y < -0.1;
   }

   /**
    * Returns the current speed over ground.
    * @return < 0 in case of a missing value
    */
   public final float getSpeed () {
      return speed;
   }

   public final void setSpeed (float spd) {
      speed = spd;
   }

   public final void setCourse (float f) {
       course = f;
   }

   /**
    * Returns the estimated true north heading
    */
   public final float getHeading () {
      return course;
   }

   /**
    * Grade value scaled by 100.
    * @see #setGrade
    */
   public final float getAccuracy () {
      return grade*100f;
    }

   /**
    * Sets the grade from a value scaled by 100.
    * @see #getAccuracy
    */
   public final void setGrade (float pct) {
      // Example: setGrade(90) stores 0.9, and getAccuracy() then returns 90.
      grade = pct / 100;
   }

   /**
    * Returns the reported satellite count.
    */
   public final int getFixQuality () {
      return satellites;
   }

   public final int getSatelliteCount () {
      return satellites;
   }

   /**
    * A signal level between 0 and 4, derived from the dilution value and the satellite count
    */
   public final int getSatellites () {
      boolean hasGrade = grade > 0;
      // The first matching tier wins, and the dilution only counts when above 0. Example: grade
      // 2.5 with 3 satellites gives 3. Any grade with 6 satellites gives 4.
      return hasGrade && grade < 2 || satellites > 5
         ? 4 : hasGrade && grade < 3 || satellites > 4
         ? 3 : hasGrade && grade < 6 || satellites > 3
         ? 2 : hasGrade && grade < 20 || satellites > 2
         ? 1
         : 0;
   }

   ///////////////////////////////////////////////////////////////////////////
   // Data preparation


   /**
    * @param coor a coordinate such as "12345.123"
    * @param dot the number of leading degree digits
    */
   public static final float parseCoordinate (String coor, int dot) {
      String deg = coor.substring(0, dot);
      String min = coor.substring(dot);
      // Degrees come from the first dot digits and the rest is minutes. Example: "4807.038" with
      // dot 2 gives 48 + 7.038/60 = 48.1173. Non-numeric parts throw NumberFormatException.
      return
         Integer.parseInt(deg) + Float.parseFloat(min)/60;
   }

   /**
    * @param heading the unsigned coordinate value
    * @param dir the directional indicator (N|S|E|W)
    */
   public static final float applyDirection (float heading, char dir) {
      // Any character other than N, S, E or W throws, which aborts the field.
      if (dir == 'N' || dir == 'E') {
         return heading;
      }
      else if (dir == 'S' || dir == 'W') {
         return -heading;
      }
      else throw new IllegalArgumentException(PathUtil.interleave("0084 Invalid direction character: '@'", new String[]{""+dir}));
   }
}
