package unnamed;

public final class LocationFormat {
   private LocationReading currentFix = null;
   private Coordinate2 currentPosition = null;
   private boolean parsing = false;
   private TextTools formatter = new PlaceholderResolver(this);
   private static boolean initialized = false;

   public final String format(Object value) {
      if (value == null) {
         return null;
      } else {
         String template = null;
         if (value instanceof Coordinate2) {
            this.parsing = false;
            this.currentPosition = (Coordinate2)value;
         } else {
            if (!(value instanceof LocationReading)) {
               return null;
            }

            this.currentFix = (LocationReading)value;
            this.currentPosition = this.currentFix.getPosition();
            if (this.currentFix instanceof Waypoint) {
               template = PropertyManager.getInstance().getProperty("Info pane line 2");
               if (template.length() == 0) {
                  template = PropertyManager.getInstance().getProperty("Info pane line 1");
               }
            } else {
               template = "AL {alt}";
            }
         }

         try {
            if (!this.parsing) {
               this.parsing = true;
               return this.formatter.expand(PropertyManager.getInstance().getProperty("Info pane line 1"));
            } else {
               this.parsing = false;
               return this.formatter.expand(template);
            }
         } catch (Exception e) {
            Log.logException("LocationFormat parse Error", e);
            return null;
         }
      }
   }

   public static void registerProperties() {
      // initialized is set only after both properties are defined, so a failed attempt is retried
      // on the next call.
      if (!initialized) {
         try {
            PropertyInfo spec = new PropertyInfo(8, 1, 2, "Configure the Info pane\n\nThe folloing special tokens are replaced with their values:\n{lon} - Longitude (dd:mm:ss)\n{lon2} - Longitude (dd:mm)\n{lat} - Lattitude (dd:mm:ss)\n{lat2} - Lattitude (dd:mm)\n{alt} - Height above sealevel\n{sat} - Satellite Count\n{qua} - Quality\n{pre} - Precision\n{dat} - Date and Time\n{br} - Linebreak\n{nr} - Line Nr", (Validator)null);
            PropertyManager.getInstance().defineProperty("Info pane line 1", "LAT {lat} LON {lon}", spec);
            PropertyManager.getInstance().defineProperty("Info pane line 2", "AL {alt} SAT {sat} QY {qua} PR {pre}", spec);
            initialized = true;
         } catch (Exception e) {
            Log.logAndShowException("0056 InfoPane - Creating properties failed!", e);
         }
      }

   }

   /**
    * These accessors let package code read the state that the last format call stored.
    */
   static Coordinate2 getPosition(LocationFormat format) {
      return format.currentPosition;
   }

   static LocationReading getFix(LocationFormat format) {
      return format.currentFix;
   }

   static boolean isParsing(LocationFormat format) {
      return format.parsing;
   }
}
