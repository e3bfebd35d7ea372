/*
 * Stand-in for the phone's JSR-179 location API (not served by any registry):
 * javax.microedition.location.LocationException, thrown when no location can be had,
 * e.g. when every provider is out of service.
 */
package javax.microedition.location;

public class LocationException extends Exception {

    public LocationException() {
    }

    public LocationException(String message) {
        super(message);
    }
}
