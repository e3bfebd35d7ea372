/*
 * GpsSource backed by a JSR-179 LocationProvider. start picks a provider by Criteria and registers
 * a JsrLocationCallback, whose readings become NmeaFixTasks. The callback and those tasks reach
 * this class's private state through the static accessors near the end. The state field holds 3
 * when stopped, 2 when started without a valid fix, and 1 once the callback sees a valid reading.
 * convertLocation turns a Location into a GpsFix, and run sends a null fix so listeners refresh.
 */
package unnamed;

import javax.microedition.location.Criteria;
import javax.microedition.location.Location;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;
import javax.microedition.location.Orientation;
import javax.microedition.location.QualifiedCoordinates;

public class jp extends GpsSource implements Runnable {
    private LocationProvider jsrProvider;
    private LocationListener listener;
    private GpsReader filter;
    private int state;
    /**
     * Failed tasks in a row; more than 10 drops the stored fix.
     */
    private int fixCount;
    private LocationFix lastLocation;
    /**
     * Coordinates object from the previous conversion, compared by identity in convertLocation.
     */
    private QualifiedCoordinates lastCoordinates;
    /**
     * Controls whether Criteria are used and whether course is read. It is false when
     * com.sonyericsson.imei is set, or once only a default provider could be found.
     */
    private boolean fullFeatured;
    private boolean providerReady;
    private boolean magnetic;
    /**
     * Invalid readings in a row, counted by JsrLocationCallback.
     */
    public int errorCount = 0;
    
    public jp() {
        this.state = 3;
        this.filter = new GpsReader();
        this.fullFeatured = (System.getProperty("com.sonyericsson.imei") == null);
    }
    
    /**
     * Takes the listener lock that stop also holds, so a state read never runs in the middle of
     * stop.
     */
    public final int getState() {
        int stateResult = 0;
        synchronized(this.listeners){
            if(this.jsrProvider == null){
                stateResult = 3;
            }else if(this.providerReady){
                stateResult = this.jsrProvider.getState();
            }else{
                stateResult = this.state;
            }
        }
        return stateResult;
    }
    
    /**
     * Uses the platform's static last known location, but only while started; each conversion also
     * updates lastCoordinates.
     */
    public final LocationFix getLastLocation() {
        if(this.jsrProvider == null){
            return null;
        }
        final Location lLocation = LocationProvider.getLastKnownLocation();
        if(lLocation != null && lLocation.isValid()){
            final LocationFix lFix = this.convertLocation(lLocation);
            return lFix;
        }
        return null;
    }
    
    public final boolean isMagnetic() {
        return this.magnetic;
    }
    
    public final boolean isListening() {
        return ((this.listener == null) ? false : true);
    }
    
    public final void start(int paramInt) {
        try {
            if(this.jsrProvider == null){
                Orientation orient = null;
                // Orientation's second argument marks it magnetic, so magnetic ends up true
                // exactly when one of these compass-related settings creates this object.
                if(4 == PropertyManager.getInstance().getPropertyInt2("direction pointer") || 4 == PropertyManager.getInstance().getPropertyInt2("compass") || 2 == PropertyManager.getInstance().getPropertyInt2("compass")){
                    orient = new Orientation(0.0F, true, 0.0F, 0);
                }
                
                Criteria crit = new Criteria();
                
                this.listener = new JsrLocationCallback(this);
                
                if(fullFeatured){
                    crit.setCostAllowed(PropertyManager.getInstance().getPropertyBoolean("agps"));
                    
                    crit.setSpeedAndCourseRequired(true);
                    crit.setAltitudeRequired(true);
                    
                    final DeviceInfo info = DeviceInfo.getInstance();
                    if(info.hasFlag(2)) {
                        // 3 is Criteria.POWER_USAGE_HIGH, requested only when device flag 2 is
                        // set.
                        crit.setPreferredPowerConsumption(3);
                    }
                    
                    this.jsrProvider = LocationProvider.getInstance(crit);
                }
                if(this.jsrProvider == null){
                    // Falls back to default criteria; from then on, course is not read from fixes.
                    this.jsrProvider = LocationProvider.getInstance(null);
                    fullFeatured = false;
                }
                
                if(this.jsrProvider != null){
                    
                    // Interval of 1 second, with -1 selecting the provider's default timeout and
                    // maximum age.
                    this.jsrProvider.setLocationListener(this.listener,1,-1,-1);
                    this.state = 2;
                    this.magnetic = (orient != null && orient.isOrientationMagnetic());
                    HeadingTracker.setUseSensor(this.magnetic);
                    
                } else {
                    throw new Exception("No LocationProvider found!");
                }
            } else {
                // A restart with a provider already held re-registers the same listener and leaves
                // state 1 or 2 as it is.
                this.jsrProvider.setLocationListener(this.listener, 1, -1, -1);
                if(this.state == 3){
                    this.state = 2;
                }
            }
        } catch (Throwable t) {
            // Errors reach whoever called start or connect. jsrProvider stays null after a failed
            // lookup, so a later start tries again.
            throw rethrow(t);
        }
    }
    
    /**
     * Does nothing when not started. Unless device flag 4 is set, the provider is reset before its
     * listener is removed; afterwards state is 3 and listeners of current get a null fix.
     */
    public final void stop() {
        synchronized(this.listeners){
            if(jsrProvider != null){
                final jp gpsSrc = this;
                if(listeners != null && gpsSrc.jsrProvider != null){
                    synchronized(gpsSrc.listeners){
                        if(!DeviceInfo.getInstance().hasFlag(4)){
                            gpsSrc.jsrProvider.reset();
                        }
                    }
                }
                jsrProvider.setLocationListener(null, 0, 0, 0);
                this.state = 3;
                this.listener = null;
                this.jsrProvider = null;
                current.notifyLocationUpdated(null);
                App.collectGarbage();
            }
        }
    }
    
    private LocationFix convertLocation(Location location) {
        final QualifiedCoordinates coord = location.getQualifiedCoordinates();
        
        final double altitude = coord.getLatitude();
        final double lon = coord.getLongitude();
        // Rejects readings with latitude or longitude within 0.1 of zero. Example: latitude 0.05
        // returns null, which NmeaFixTask treats as no fix.
        if (!((altitude < 0.1 && altitude > -0.1) || (lon < 0.1 && lon > -0.1))) {
            
            Coordinate geoPoint;
            // Only a coordinates object that differs from the previous one is wrapped directly;
            // the first reading and a repeated object are copied.
            if (this.lastCoordinates != coord && this.lastCoordinates != null) {
                geoPoint = new Coordinate(new JsrGeoPoint(coord));
            } else {
                geoPoint = new Coordinate(new JsrGeoPoint(coord).copy());
            }
            float course = -1.0f;
            if (this.fullFeatured) {
                course = location.getCourse();
            }
            final float speed = location.getSpeed();
            final float horizontalAccuracy = coord.getHorizontalAccuracy();
            final float verticalAccuracy = coord.getVerticalAccuracy();
            float float1 = 0.0f;
            float float2 = 0.0f;
            if (!Float.isNaN(horizontalAccuracy)) {
                float1 = horizontalAccuracy;
            }
            if (!Float.isNaN(verticalAccuracy)) {
                float2 = verticalAccuracy;
            }
            // Accuracy is the larger of horizontal and vertical accuracy, with NaN counting as 0.
            // Example: 12 and NaN give 12; both NaN give 0, which GpsFix grades 0.
            final float accuracy = (float1 > float2) ? float1 : float2;
            this.lastCoordinates = coord;
            return new GpsFix(this, accuracy, geoPoint, course, speed, -1);
        }
        return null;
    }
    
    @Override
    public void run() {
        GpsSource.current.notifyLocationUpdated(null);
    }

    static int setStateOf(jp source, int state) {
        source.state = state;
        return state;
    }

    static LocationProvider getProvider(jp source) {
        return source.jsrProvider;
    }

    static LocationListener clearListener(jp source, LocationListener listener) {
        source.listener = null;
        return null;
    }

    static LocationProvider clearProvider(jp source, LocationProvider provider) {
        source.jsrProvider = null;
        return null;
    }

    /**
     * Sets the flag to true whatever ready holds, and nothing here clears it, so getState uses the
     * provider's state from then on while a provider is held.
     */
    static boolean setProviderReady(jp source, boolean ready) {
        source.providerReady = true;
        return true;
    }

    static int getStateOf(jp source) {
        return source.state;
    }

    static LocationFix convertLocationOf(jp source, Location location) {
        return source.convertLocation(location);
    }

    static GpsReader getFilter(jp source) {
        return source.filter;
    }

    // Copies position and the valid course, speed and accuracy of the fix into the parsed sentence
    static LocationFix applyFixDetails(jp source, LocationFix fix, NmeaSentence sentence) {
        sentence.setLocation(fix.getPosition());
        float heading = fix.getHeading();
        float speed = fix.getSpeed();
        float accuracy = fix.getAccuracy();
        // The heading must lie in (0, 360], so 0 and the -1 used when course is not read are left
        // out. A zero speed or zero accuracy is also left out.
        if (!Float.isNaN(heading) && heading > 0.0F && heading <= 360.0F) {
            sentence.setCourse(heading);
        }
        if (!Float.isNaN(speed) && speed > 0.0F) {
            sentence.setSpeed(speed);
        }
        if (!Float.isNaN(accuracy) && accuracy > 0.0F) {
            sentence.setGrade(accuracy);
        }
        return sentence;
    }

    static LocationFix getLastLocationOf(jp source) {
        return source.lastLocation;
    }

    /**
     * Always sets 0, whatever count holds.
     */
    static int resetFixCount(jp source, int count) {
        source.fixCount = 0;
        return 0;
    }

    static LocationFix setLastLocation(jp source, LocationFix fix) {
        source.lastLocation = fix;
        return fix;
    }

    /**
     * Returns the count as it was before the increment.
     */
    static int incrementFixCount(jp source) {
        return source.fixCount++;
    }

    static int getFixCount(jp source) {
        return source.fixCount;
    }

    // Rethrows any throwable unchecked, so checked exceptions leave start() unchanged
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
