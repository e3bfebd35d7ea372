/*
 * Built on the callback thread and run later by TaskExecutor. It converts one JSR-179 location
 * through jp, can merge the provider's NMEA text into it, stores the result in the jp and sends it
 * to listeners. When there is no usable fix it re-sends the last stored one instead.
 */
package unnamed;

import java.util.Date;

import javax.microedition.location.Location;

/**
 * Converts an NMEA string from the raw location into NMEA sentences,
 * runs the GPS filter, applies fix details, then notifies the listeners.
 */
final class NmeaFixTask implements Runnable
{
    private LocationFix fix;
    private String nmeaSentence;
    private final jp owner;
    public NmeaFixTask(final jp owner, final Location location) {
        this.owner=owner;
        this.fix = null;
        this.nmeaSentence = null;
        // Conversion happens here. A null result (coordinates near zero) or a -1 grade (owner not
        // AVAILABLE) drops the fix, and the NMEA text is then not read.
        if (location != null) {
            this.fix = jp.convertLocationOf(owner, location);
            if (this.fix == null || this.fix.getSatellites() == -1) {
                this.fix = null;
            }
            else {
                this.nmeaSentence = location.getExtraInfo("application/X-jsr179-location-nmea");
            }
        }
    }
    
    @Override
    public final void run() {
        if (this.fix != null) {
            try {
                if (this.nmeaSentence != null && this.nmeaSentence.length() > 10) {
                    Log.writeNmeaLog(this.nmeaSentence);
                    // Each '$' starts a sentence, so the array holds one element per sentence for
                    // the filter.
                    final Tokenizer tok = new Tokenizer(this.nmeaSentence, "$");
                    final String[] array = new String[tok.countTokens()];
                    int n = 0;
                    while (tok.hasMoreTokens()) {
                        array[n] = tok.nextToken();
                        ++n;
                    }
                    NmeaSentence sentence = jp.getFilter(this.owner).parseBatch(array);
                    if (this.fix != null && sentence != null) {
                        // The parsed sentence replaces the fix, taking over its position and its
                        // valid course, speed and accuracy.
                        this.fix = jp.applyFixDetails(this.owner,this.fix, sentence);
                    }
                }
            }
            catch (Exception ex) {
                Log.logException("ERROR:", ex);
                this.fix = null;
            }
            if (Log.isNmeaLogOpen()) {
                Log.writeNmeaLog("".concat(new StringBuffer().append("").append(LocationThrottle.formatDateTime(new Date())).append(" LOC: ").append(this.fix).toString()));
            }
            // With no new parsed sentence, the plain fix is merged into the previous sentence so
            // its NMEA details carry over.
            if (this.fix != null && !(this.fix instanceof NmeaSentence) && jp.getLastLocationOf(this.owner) instanceof NmeaSentence) {
                this.fix = jp.applyFixDetails(this.owner,this.fix, (NmeaSentence) jp.getLastLocationOf(this.owner));
            }
        }
        if (this.fix != null) {
            // The stored fix is the same object adjusted for altitude two steps later, so
            // getLastLocationOf sees the adjusted value.
            jp.resetFixCount(this.owner,0);
            jp.setLastLocation(this.owner,this.fix);
            HeadingTracker.onSensorReading(this.fix);
            GpsSource.applyAltitudeAdjustment(this.fix);
            GpsSource.current.notifyLocationUpdated(this.fix);
        }
        else {
            // Failures are counted, and the stored fix is re-sent until the 11th failure in a row
            // clears it; after that, listeners get null.
            jp.incrementFixCount(this.owner);
            if (jp.getFixCount(this.owner) > 10) {
                jp.resetFixCount(this.owner,0);
                jp.setLastLocation(this.owner,null);
            }
            GpsSource.current.notifyLocationUpdated(jp.getLastLocationOf(this.owner));
        }
    }

}
