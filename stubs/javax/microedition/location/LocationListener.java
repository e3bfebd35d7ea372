/*
 * Stand-in for the phone's JSR-179 location API (not served by any registry):
 * javax.microedition.location.LocationListener, the callback a LocationProvider
 * delivers periodic locations and provider state changes to.
 */
package javax.microedition.location;

public interface LocationListener {

    /** Called with each new location, at the interval given to setLocationListener. */
    void locationUpdated(LocationProvider provider, Location location);

    /** Called when the provider's state (AVAILABLE, TEMPORARILY_UNAVAILABLE, OUT_OF_SERVICE) changes. */
    void providerStateChanged(LocationProvider provider, int newState);
}
