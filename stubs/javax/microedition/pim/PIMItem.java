/*
 * Stand-in for the phone's JSR-75 PIM API (not served by any registry):
 * javax.microedition.pim.PIMItem, one entry of a PIM list with numbered fields, each
 * holding one or more values. Only the read calls the program makes.
 */
package javax.microedition.pim;

public interface PIMItem {

    /** How many values the field holds (0 when none). */
    int countValues(int field);

    /** The value at index of a string field. */
    String getString(int field, int index);

    /** The value at index of a string-array field (e.g. Contact.NAME). */
    String[] getStringArray(int field, int index);
}
