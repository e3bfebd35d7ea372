package unnamed;

public final class GgaSentence extends NmeaSentence {

   public String sentenceType() {
      return "GPGGA";
   }

   ///////////////////////////////////////////////////////////////////
   // implementation

   public final boolean parseField(int idx, String val) {
      boolean parsed = true;
      // format example:
      // $GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47

      // empty fields are not parsed
      if (val == null || val.length() == 0) {
         return false;
      }
      switch(idx) {
         case 0:   // typename
            if (!val.equals("GPGGA")) {
               throw new IllegalArgumentException("Invalid value " + idx + " (typename): " + val);
            }
            break;
         case 1:   // hhmmss
            parsed = false;
            break;
         case 2:   // LLLL.LL
            // The hemisphere field that follows negates the value stored here, so this field must
            // be parsed first. Latitude has 2 degree digits and longitude 3.
            location.setLatitude(parseCoordinate(val, 2));
            // TODO report error > 90
            break;
         case 3:   // a
            location.setLatitude(applyDirection((float)location.getLatitude(), val.charAt(0)));
            break;
         case 4:   // YYYYY.YY
            location.setLongitude(parseCoordinate(val, 3));
            // TODO report error > 180
            break;
         case 5:   // a
            location.setLongitude(applyDirection((float)location.getLongitude(), val.charAt(0)));
            break;
         case 6:   // x: Quality of fix
            // - 0: Fix not valid
            // - 1: GPS fix
            // - 2: Differential GPS fix
            // - 3: PPS fix
            // - 4: Real Time Kinematic
            // - 5: Float RTK
            // - 6: estimated (dead reckoning)
            // - 7: Manual input mode
            // - 8: Simulation mode
            switch(Integer.parseInt(val)) {
               case 0: quality = 0; break;
               case 6: quality = 1; break; // estimated
               case 1: quality = 2; break; // GPS
               case 2: quality = 3; break; // DGPS
               default:quality = -1;
            }
            break;
         case 7:   // xx: Number of satellites in use
            satellites = Integer.parseInt(val);
            break;
         case 8:   // x.x: Horizontal dilution of position
            grade = Float.parseFloat(val);
            break;
         case 9:   // xyz.s: Altitude
            location.setAltitude(Float.parseFloat(val));
            break;
         case 10:  // unit of the altitude, only meters (M) are accepted
            // Any altitude unit other than meters throws and rejects the sentence.
            if (val.charAt(0) != 'M') {
               throw new IllegalArgumentException("Unexpected value: "+val);
            }
            break;
         case 11:   // xx: Height of geoid
            parsed = false;
            break;
         case 12:   // entf.s: Time since last DGPS update
            parsed = false;
            break;
         default:
            break;
      }
      return parsed;
   }

   public final void markParsed(boolean isValid) {
      // Only finished is set. ready stays as it was, so hasFix2 does not become true from GGA data
      // alone.
      finished = true;
   }

   public final GpsDataSource copy () {
      GgaSentence nn;
      nn = new GgaSentence();
      nn.copyFrom(this);
      // copyFrom does not carry the flags, so they are copied here.
      nn.finished = finished;
      nn.ready = ready;
      return nn;
   }

}
