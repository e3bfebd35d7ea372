/*
 * Stand-in for the phone's JSR-75 PIM API (not served by any registry):
 * javax.microedition.pim.PIMException, thrown when a PIM list cannot be opened or read.
 */
package javax.microedition.pim;

public class PIMException extends Exception {

    public PIMException(String message) {
        super(message);
    }
}
