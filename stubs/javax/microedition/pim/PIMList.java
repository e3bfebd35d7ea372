/*
 * Stand-in for the phone's JSR-75 PIM API (not served by any registry):
 * javax.microedition.pim.PIMList, a list of PIM items opened through PIM.openPIMList.
 * Only the calls the program makes.
 */
package javax.microedition.pim;

import java.util.Enumeration;

public interface PIMList {

    /** All items of the list. */
    Enumeration items() throws PIMException;

    /** Whether items of this list can hold the field. */
    boolean isSupportedField(int field);

    /** Closes the list; its items are no longer read. */
    void close() throws PIMException;
}
