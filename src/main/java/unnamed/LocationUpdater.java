/*
 * Runnable built from one location reading. It turns the reading into a fix, enriches it from any
 * NMEA sentences carried with it, stores it on the owner and publishes it to the GPS listeners.
 * The constructor converts only valid locations. run then either resets the owner's miss count or
 * adds one miss.
 */
package unnamed;

import javax.microedition.location.Location;

final class LocationUpdater implements Runnable {
	private LocationReading fix;
	private String nmeaSentence;
  private final LocationSource owner;

	public LocationUpdater(LocationSource owner,Location location0) {
    this.owner = owner;
		fix = null;
    nmeaSentence = null;
    if (location0!=null && location0.isValid()) {
      fix = owner.toFix(location0);
      nmeaSentence = location0.getExtraInfo("application/X-jsr179-location-nmea");
    }
	}

	public final void run() {
		if (fix != null) {
          if (Log.isNmeaLogOpen() && fix.isValid()) {
            Coordinate2 coord = fix.getPosition();
            Log.writeNmeaLog(coord.getLatitude()+" "+coord.getLongitude()+" "+coord.getAltitude()+" "+fix.getSatellites());
          }
        try {
          if (nmeaSentence != null && nmeaSentence.length() > 10) {
             Log.writeNmeaLog(nmeaSentence);
			// The NMEA block is split on '$' into one string per sentence, and the parser combines
			// these into one waypoint.
			DelimitedTokenizer tokenizer = new DelimitedTokenizer(nmeaSentence, "$");
			String sentences[] = new String[tokenizer.countTokens()];
			int i = 0;
			while (tokenizer.hasMoreTokens()) {
				sentences[i] = tokenizer.nextToken(false);
				i++;
			}
			Waypoint waypoint = owner.sentenceParser.parseAll(sentences);
			if (fix != null && waypoint!=null) {
				fix = LocationSource.applyWaypoint(owner,fix,waypoint);
			}
			}
		} catch (Exception e) {
			Log.logException("ERR:", e);
			// A parse failure discards the fix, so this run counts as a miss.
			fix = null;
		}
        
	  if (!(fix instanceof Waypoint)
	        && owner.lastFix instanceof Waypoint) {
          /* merge in the cached waypoint */
          fix = LocationSource.applyWaypoint(owner, fix,
              (Waypoint) owner.lastFix);
		}
      }

      if (fix != null) {
    	owner.missedFixes = 0;
		owner.lastFix = fix;
        LocationFix published = LocationSource.asFix(fix);
        GpsSource.applyAltitudeAdjustment(published);
        GpsSource.current.notifyListeners(published);
	  } else {
		  // Until more than ten misses in a row, the last stored fix is published again; after
		  // that the cache is cleared, so asFix receives null.
		  owner.missedFixes++;
		  /* drop the cached fix after more than 10 missed fixes */
          if (owner.missedFixes>10) {
        	    owner.missedFixes = 0;
 	  			owner.lastFix = null;
      	  }
          GpsSource.current.notifyListeners(LocationSource.asFix(owner.lastFix));
      }
	}
}
