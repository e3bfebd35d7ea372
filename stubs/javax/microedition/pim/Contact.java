/*
 * Stand-in for the phone's JSR-75 PIM API (not served by any registry):
 * javax.microedition.pim.Contact, an address-book entry. The field numbers are those of the
 * JSR-75 Contact fields this stand-in's contacts file can hold (see PIM).
 */
package javax.microedition.pim;

public interface Contact extends PIMItem {

    int EMAIL = 103;
    int FORMATTED_NAME = 105;
    /** String array: family, given, other, prefix, suffix. */
    int NAME = 106;
    int NICKNAME = 107;
    int NOTE = 108;
    int ORG = 109;
    int TEL = 115;
    int URL = 118;
}
