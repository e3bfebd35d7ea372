/*
 * Stand-in for the phone's JSR-75 PIM API (not served by any registry):
 * javax.microedition.pim.ContactList, the PIM list of the address book, whose items are
 * Contacts.
 */
package javax.microedition.pim;

public interface ContactList extends PIMList {
}
