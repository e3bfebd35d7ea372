/*
 * Fills a Waypoint from the comma fields of an NMEA GGA sentence, one field per setLabel call,
 * with the field index choosing the member to set. Latitude and longitude are parsed first and
 * then given a sign by the hemisphere field that follows. Fields 2/3 and 4/5 must therefore be set
 * in that order. copy builds a new instance and merges this one into it.
 */
package unnamed;

public final class GpggaSentence extends Waypoint {
   public final String getLabel() {
    return "GPGGA";
  }

   public final void setLabel(int field, String value) {
    // Null or empty fields are skipped, leaving whatever value the member already held.
    if(value != null && value.length() != 0) {
      switch(field) {
      case 0:
        if(!value.equals("GPGGA")) {
          throw new IllegalArgumentException(new StringBuffer()
                                               .append("Invalid value ")
                                               .append(0)
                                               .append(" (typename): ")
                                               .append(value)
                                               .toString());
        }
        break;
      case 1:
        // Field 1, the UTC time, is ignored.
        return;
      case 2:
        this.position.setLatitude((double)Waypoint.parseCoordinate(value, 2));
        return;
      case 3:
        this.position
          .setLatitude((double)Waypoint.applyHemisphere((float)this.position.getLatitude(), value
                                                                                              .charAt(0)));
        return;
      case 4:
        this.position.setLongitude(Waypoint.parseCoordinate(value, 3));
        return;
      case 5:
        this.position
          .setLongitude(Waypoint.applyHemisphere((float)this.position.getLongitude(), value
                                                                                       .charAt(0)));
        return;
      case 6:
        // Field 6 is the GGA fix-quality indicator, mapped into heading: 0→0, 1→2, 2→3, 6→1, and
        // every other number→-1. Non-numeric text throws NumberFormatException.
        switch(Integer.parseInt(value)) {
        case 0:
          this.heading = 0;
          return;
        case 1:
          this.heading = 2;
          return;
        case 2:
          this.heading = 3;
          return;
        case 3:
        case 4:
        case 5:
        default:
          this.heading = -1;
          return;
        case 6:
          this.heading = 1;
          return;
        }
      case 7:
        // Field 7, the satellite count, is stored in level.
        this.level = Integer.parseInt(value);
        return;
      case 8:
        // Field 8 (horizontal dilution in GGA) goes into altitude, while field 9, the antenna
        // altitude, goes into the position's altitude.
        this.altitude = Float.parseFloat(value);
        return;
      case 9:
        this.position.setAltitude(Float.parseFloat(value));
        return;
      case 10:
        // 77 is 'M', the metres unit that must follow the altitude. Any other unit rejects the
        // sentence.
        if(value.charAt(0) != 77) {
          throw new IllegalArgumentException(new StringBuffer()
                                               .append("Unexpected value: ")
                                               .append(value)
                                               .toString());
        }
      default:
      }
    }
  }

   public final Waypoint copy() {
    GpggaSentence copy;
    (copy = new GpggaSentence()).merge(this);
    return copy;
  }
}
