/*
 * Abstract base for GPS sources, plus a static registry that picks, builds and holds the single
 * active source in current. getInstance chooses the source kind from the "gps source" setting or
 * from which optional JSR APIs the device has. It then creates the source and registers the
 * altitude and coordinate-format settings with that source as their listener. Subclasses feed
 * readings through notifyLocationUpdated or notifyStateChanged, which update the shared state
 * tracking and then call each registered FixListener under the listeners lock. Static addListener
 * and removeListener forward to current and do nothing while no source exists.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public abstract class GpsSource implements  RouteListener, SettingListener {
    public abstract int getState();
    
    public abstract LocationFix getLastLocation();
    
    public abstract void start(int paramInt);
    
    public abstract void stop();
    
    /**
     * Source kind: 0 none, 1 Bluetooth reader, 2 JSR-179 through jp, 4 serial reader on a comm
     * port.
     */
    private static int sourceType = 0;
    /**
     * Metres added to the absolute altitude of each fix. It is set only through onSettingChanged
     * and stays within -99 to 99.
     */
    private static int altitudeAdjustment = 0;
    protected Vector listeners = new Vector();
    public static GpsSource current = null;
    private static boolean initialized = false;
    private static long lastBlinkTime = 0L;
    /**
     * Last state seen by updateStateTracking, shared by all instances, so a new source starting in
     * state 1 after state 1 does not play the alert again.
     */
    private static long lastState = 0L;
    
    public boolean isMagnetic() {
        return false;
    }
    
    public boolean isListening() {
        return false;
    }
    
    /**
     * Makes the next getInstance rerun detection. It stops the active source and empties its
     * listener list first, so listeners must be added again once a new source is built.
     */
    public static void reset() {
        initialized = false;
        if(current != null){
            current.stop();
            if(current.listeners != null){
                current.listeners.removeAllElements();
            }
            current = null;
        }
    }
    
    public static GpsSource getInstance() throws ClassNotFoundException, IllegalAccessException, InstantiationException{
        
        if(!initialized){
            sourceType = 0;
            try {
                // The option labels offered depend on whether the com.sonyericsson.imei system
                // property is set.
                OptionField cp = new OptionField(System.getProperty("com.sonyericsson.imei") == null ? OptionLabels.autoBluetooth : OptionLabels.autoBluetoothHge);
                PropertyManager properties = PropertyManager.getInstance();
                DeviceInfo.getInstance();
                properties.defineProperty("gps source","0",new PropertyInfo(72, 3, 2,"Gibt an, welche GPS Anbindung verwendet werden soll.", cp, "GPS Quelle", PropertyManager.restartNotifier));
                int srcChoice = PropertyManager.getInstance().getPropertyInt2("gps source");
                // On vendor 5 with no resolvable Bluetooth name, the stored choice is ignored and
                // auto-detection runs instead.
                if(DeviceInfo.isVendor(5) && AppContext.navContext.resolveName("Bluetooth") == null){
                    srcChoice = 0;
                }
                if(srcChoice == 1){
                    sourceType = 1; //Jsr Bluetooth
                } else if (srcChoice == 2){
                    sourceType = 4;
                } else {
                
                    // Auto mode prefers JSR-179 when its LocationProvider class loads, then JSR-82
                    // Bluetooth, and otherwise 0. With 0, getInstance creates no source and
                    // returns null.
                    if(sourceType == 0){
                        //Automaticstuff
                        try{
                            Class.forName("javax.microedition.location.LocationProvider");
                            sourceType = 2; //Jsr
                        }catch(Throwable t){
                            try {
                                Class.forName("javax.bluetooth.DiscoveryAgent");
                                sourceType = 1; //Jsr Bluetooth
                            }catch(Throwable t2){
                                sourceType = 0;
                            }
                        }
                    }
                    // Only auto mode marks initialization here; explicit choices are marked below
                    // when a source gets created.
                    GpsSource.initialized = true;
                }
            }
            catch (Exception e) {}
        }
        int nst = GpsSource.sourceType;
        Vector refings = null;
        if(current != null && GpsSource.sourceType != nst){
            current.stop();
            refings = current.listeners;
            current = null;
        }
        
        // A source is built only when none exists; an existing current is returned as it is.
        if(current == null){
            GpsSource.sourceType = nst;
            GpsSource.initialized = true;
            switch (GpsSource.sourceType){
                case 4:	
                    current = new GpsReaderFactory("comm:AT5;baudrate=9600", true);
                    break;
                case 2:
                    // Loaded by name, so jp and the javax.microedition.location types it uses are
                    // resolved only on this path. Loading failures leave getInstance as its
                    // declared exceptions.
                    current = (GpsSource)(Class.forName("unnamed.jp").newInstance());
                    sourceType = 2;
                    break;
                case 1:
                    current = new GpsReaderFactory();
                    sourceType = 1;
                    break;
            }
            if(current != null){
                if(refings != null){
                    if(current.listeners.size() == 0){
                        current.listeners = refings;
                    }
                }
                // The new source is the setting listener. Calling onSettingChanged at once applies
                // the stored adjustment, or the default -47, before any fix arrives.
                PropertyManager.getInstance().defineProperty("alt_adjustment","-47",new PropertyInfo(72, 3, 2,null, null, current, "Höhenkorrektur"));
                current.onSettingChanged("alt_adjustment");
                PropertyManager.getInstance().defineProperty("agps","true",new PropertyInfo(8, 2, 2,"A-GPS Unterstützung", null, "A-GPS Unterstützung"));
                PropertyManager.getInstance().defineProperty("coordinate format", "0",new PropertyInfo(72, 1, 2,"Legt das Standard GPS Koordinatenformat für die Anzeige von Koordinaten fest.", new OptionField(Coordinate.formatLabels), current, "Koordinaten Format"));
                current.onSettingChanged("coordinate format");
            }
        }
        return current;
    }
    
    public static int getSourceType() {
        return sourceType;
    }
    
    /**
     * Flips MapView2.smoothScroll at most once per 500 ms, and only while wrapAround is set.
     * wrapAround is cleared, so the next flip waits until it is set again. A call 300 ms after the
     * last flip does nothing.
     */
    public static void toggleBlink() {
        long now = System.currentTimeMillis();
        if ((now - lastBlinkTime) > 500 &&
            MapView2.wrapAround) {
            MapView2.smoothScroll = !MapView2.smoothScroll;
            MapView2.wrapAround = false;
            lastBlinkTime = now;
        }
    }
    
    /**
     * Keeps listeners in descending id order, skipping null entries: a new listener goes before
     * the first non-null entry whose id is not greater. Example: ids 9, 5, 2 with 4 added stops at
     * index 2, giving 9, 5, 4, 2. An equal id goes ahead of the existing one, and a listener
     * already contained (by equals) is not added again.
     */
    public final void onRouteAdded(final FixListener route) {
        synchronized(listeners){
            if(!this.listeners.contains(route)){
                int i = 0;
                for(; i < this.listeners.size(); i++){
                    final FixListener current = (FixListener) this.listeners.elementAt(i);
                    if(!(current == null || current.getId() > route.getId())){
                        break;
                    }
                }
                this.listeners.insertElementAt(route, i);
            }
        }
    }
    
    public final void onRouteRemoved(final FixListener route) {
        synchronized(this.listeners){
            this.listeners.removeElement(route);
        }
    }
    
    /** Registers the listener at the current source; without one it is dropped. */
    public static void addListener(final FixListener listener) {
        if (current != null) {
            current.onRouteAdded(listener);
        }
    }
    
    public static void removeListener(final FixListener listener) {
        if (current != null) {
            current.onRouteRemoved(listener);
        }
    }
    
    public final void connect(int mode) {
        start(mode);
    }
    
    public final void disconnect() {
        stop();
    }
    
    /** True if the source should be connected at start-up without being asked. */
    public boolean isAutoConnect() {
        return false;
    }
    
    /**
     * Replaces the altitude with its absolute whole-metre value plus the adjustment, on the
     * Coordinate that getPosition returns. Example: -12.7 truncates to -12, becomes 12 and, with
     * -47 added, ends as -35.
     */
    protected static void applyAltitudeAdjustment(LocationFix fix){
        if (fix != null && fix.hasFix()) {
            Coordinate coord = fix.getPosition();
            int k = (int)(coord.getAltitude());
            int l = k < 0 ? (k * -1) : k;
            coord.setAltitude((float)(l + altitudeAdjustment));
        }
    }
    
    /**
     * Re-sends the source's last known location to all listeners; any failure is only printed.
     */
    public static void notifyLastLocation(){
        if(current != null){
            try {
                current.notifyLocationUpdated(current.getLastLocation());
                return;
            } catch (Exception lFix) {
                lFix.printStackTrace();
                return;
            }
        }
    }
    
    /**
     * Any state other than 1 zeroes HeadingTracker.quality. Entering state 1 from another state
     * plays the info alert once.
     */
    private void updateStateTracking() {
        final long state = getState();
        if (state != 1) {
            HeadingTracker.quality = 0;
        }
        else if (lastState != state) {
            GuiMaster.playInfoAlert();
        }
        lastState = state;
    }
    
    /**
     * Each listener receives the given source with a null fix. Unlike notifyLocationUpdated, an
     * exception from a listener is not caught here and ends the loop.
     */
    protected final void notifyStateChanged(GpsSource source){
        updateStateTracking();
        synchronized(this.listeners){
            final Enumeration listenerEnum = this.listeners.elements();
            while(listenerEnum.hasMoreElements()){
                final FixListener listener = (FixListener) listenerEnum.nextElement();
                if(listener != null){
                    listener.onFixUpdated(source, null);
                }
            }
        }
    }
    
    protected final void notifyListeners(LocationFix fix){
        notifyLocationUpdated(fix);
    }
    
    /**
     * Holding the listeners lock for the whole loop makes onRouteAdded and onRouteRemoved wait
     * until every listener has been called. Each call is caught on its own, so one failing
     * listener does not stop the rest.
     */
    protected final void notifyLocationUpdated(LocationFix fix){
        updateStateTracking();
        synchronized(this.listeners){
            final Enumeration listenerEnum = listeners.elements();
            while(listenerEnum.hasMoreElements()){
                final FixListener listener = (FixListener) listenerEnum.nextElement();
                if(listener != null){
                    try {
                        listener.onFixUpdated(this, fix);
                    }catch (Throwable t){
                        t.printStackTrace();
                        Log.logException(new StringBuffer().append("Notify LocationListener failed! ").append(listener).toString(), t);
                    }
                }
            }
        }
    }
    
    /**
     * Adjustment values outside -99 to 99 are ignored and the previous one is kept; for example,
     * 150 leaves it unchanged. Names other than these two have no effect.
     */
    public final synchronized void onSettingChanged(String name){
        int propertyValue;
        if(name.equals("alt_adjustment")){
            propertyValue = PropertyManager.getInstance().getPropertyInt2("alt_adjustment");
            if(propertyValue < 100 && propertyValue > -100){
                altitudeAdjustment = propertyValue;
            }
        }
        if(name.equals("coordinate format")){
            String value = PropertyManager.getInstance().getProperty("coordinate format");
            Coordinate.outputType = Coordinate.typeFromName(value);
        }
    }
    
    public String toString() {
        return "LocationProvider";
    }
    
    /**
     * Compares toString text, so any object printing "LocationProvider" is equal, including every
     * source instance that keeps this toString.
     */
    public boolean equals(Object o) {
        boolean equalResult = false;
        if (o != null) {
            String equalStr = o.toString();
            equalResult = toString().equals(equalStr);
        }
        return equalResult;
    }
}
