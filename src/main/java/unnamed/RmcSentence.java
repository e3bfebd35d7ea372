package unnamed;

/**
 * Recommended Minimum
 * NMEA 0183 standard Recommended Minimum sentence C
 * <pre>
 *       RMC          Recommended Minimum sentence C
 *      123519       Fix taken at 12:35:19 UTC
 *      A            Status A=active or V=void
 *      4807.038,N   Latitude 48 deg 07.038' N
 *      01131.000,E  Longitude 11 deg 31.000' E
 *      022.4        Speed over ground in decimal knots
 *      084.4        Track angle in degrees True
 *      231194       Date of fix  23 November 1994
 *      003.1,W      Magnetic variation 3.1 degrees Westerly
 *      *10          mandatory checksum.
 * </pre>
 */
public final class RmcSentence extends NmeaSentence {
   /** Status flag */
   private char status = ' ';

   public String sentenceType () {
      return "GPRMC";
   }

   ///////////////////////////////////////////////////////////////////
   // implementation

   public final boolean parseField(int idx, String val) {
      boolean parsed = true;
      // format:
      // $GPRMC,092751.000,A,5321.6802,N,00630.3371,W,0.06,31.66,280511,,,A*43
      //
      if (val == null || val.length() == 0) {
         return false;
      }
      switch(idx) {
         case 0:   // typename
            if (!val.equals("GPRMC")) {
               throw new RuntimeException("Invalid value " + idx + " (typename): " + val);
            }
            break;
         case 1:  // hhmmss, not used
            int[] tt = new int[3];
            {
               // The time needs at least 6 characters. Digits are converted by subtracting '0', so
               // "123519" gives 12, 35, 19. Non-digits give odd numbers rather than an exception.
               if (val.length() < 6) {
                  throw new IllegalArgumentException(PathUtil.interleave("0083 Invalid hhmmss string: \"@\"", new String[]{val}));
               }
               tt[0] = (val.charAt(0) - '0') * 10 + (val.charAt(1) - '0');
               tt[1] = (val.charAt(2) - '0') * 10 + (val.charAt(3) - '0');
               tt[2] = (val.charAt(4) - '0') * 10 + (val.charAt(5) - '0');
               parsed = true;
            }
            break;
         case 2:   // status
            char ch = val.charAt(0);
            // A = active, V = void; not used
            break;
         case 3:   // Latitude
            location.setLatitude(parseCoordinate(val, 2));
            // TODO report error > 90
            break;
         case 4:   // dir
            // Negates the latitude stored by field 3, so field 3 must be parsed first.
            location.setLatitude(applyDirection((float)location.getLatitude(), val.charAt(0)));
            break;
         case 5:   // Longitude
            location.setLongitude(parseCoordinate(val, 3));
            // TODO report error > 180
            break;
         case 6:   // dir
            location.setLongitude(applyDirection((float)location.getLongitude(), val.charAt(0)));
            break;
         case 7: //      022.4        Speed over ground in decimal knots
            // Knots to m/s. Example: 22.4 kn * 0.5144 = 11.52 m/s.
            speed = Float.parseFloat(val) * 0.514400f; // knot in m/s
            break;
         case 8: //      084.4        Track angle in degrees True
            course = Float.parseFloat(val);
            break;
         case 9: //      231194       Date of fix  23 November 1994
            parsed = false;
            break;
         case 10: //     003.1        Magnetic variation 3.1 degrees
            parsed = false;
            break;
         case 11:   // direction of the magnetic variation
            parsed = false;
            break;
         case 12:   // mode (-> quality)
            // Autonomous and differential both map to 2. Unknown mode letters give -1, which
            // copyFrom ignores.
            switch (val.charAt(0)) {
               case 'N': quality = 0; break; // no fix
               case 'E': quality = 1; break; // estimated
               case 'A': quality = 2; break; // autonomous
               case 'D': quality = 2; break; // differential
               default:  quality = -1;
            }
            break;
         default:
            break;
      }
      return parsed;
   }

   public final void markParsed (boolean isValid) {
      // ready is set whatever isValid says, so hasFix2 turns true after any parsed RMC sentence.
      ready = true;
   }

   public final GpsDataSource copy () {
      RmcSentence nn;
      nn = new RmcSentence();
      nn.copyFrom(this);
      nn.finished = finished;
      nn.ready = ready;
      return nn;
   }
}
