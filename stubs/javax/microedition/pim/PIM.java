/*
 * Stand-in for the phone's JSR-75 PIM API (not served by any registry):
 * javax.microedition.pim.PIM, the door to the phone's address book. The address book is a
 * UTF-8 text file named by the system property pim.contacts (-Dpim.contacts=FILE); without
 * it the address book is empty. One contact a line; empty lines and lines starting with '#'
 * are skipped. A line is entries separated by ';', each FIELD=value with FIELD one of
 * FORMATTED_NAME, NAME, NICKNAME, ORG, TEL, EMAIL, NOTE, URL (a field given again adds a
 * value; NAME's value is family,given,other,prefix,suffix separated by ','). Shorthand: a
 * line of plain entries "Name;number;number" gives FORMATTED_NAME and TEL values.
 * Only the contact list can be opened, and only read.
 */
package javax.microedition.pim;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class PIM {

    public static final int CONTACT_LIST = 1;
    public static final int READ_ONLY = 1;

    private static final String[] FIELD_NAMES = {"EMAIL", "FORMATTED_NAME", "NAME", "NICKNAME", "NOTE", "ORG", "TEL", "URL"};
    private static final int[] FIELDS = {Contact.EMAIL, Contact.FORMATTED_NAME, Contact.NAME, Contact.NICKNAME,
            Contact.NOTE, Contact.ORG, Contact.TEL, Contact.URL};

    private static final PIM INSTANCE = new PIM();

    private PIM() {
    }

    public static PIM getInstance() {
        return INSTANCE;
    }

    /** Opens the contact list (pimListType CONTACT_LIST), read from the -Dpim.contacts file. */
    public PIMList openPIMList(int pimListType, int mode) throws PIMException {
        if (pimListType != CONTACT_LIST) {
            throw new PIMException("list type " + pimListType + " not available");
        }
        final Vector contacts = new Vector();
        String path = System.getProperty("pim.contacts");
        if (path != null && path.length() > 0) {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
                try {
                    String line;
                    while ((line = in.readLine()) != null) {
                        line = line.trim();
                        if (line.length() > 0 && !line.startsWith("#")) {
                            contacts.addElement(parse(line));
                        }
                    }
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                throw new PIMException("cannot read " + path + ": " + e.getMessage());
            }
        }
        return new ContactList() {
            public Enumeration items() {
                return contacts.elements();
            }

            public boolean isSupportedField(int field) {
                return indexOf(field) >= 0;
            }

            public void close() {
            }
        };
    }

    private static int indexOf(int field) {
        for (int i = 0; i < FIELDS.length; i++) {
            if (FIELDS[i] == field) {
                return i;
            }
        }
        return -1;
    }

    /** One line of the file as a contact: field number -> Vector of values (String, or String[] for NAME). */
    private static Contact parse(String line) {
        final Hashtable values = new Hashtable();
        boolean first = true;
        int from = 0;
        while (from <= line.length()) {
            int end = line.indexOf(';', from);
            if (end < 0) {
                end = line.length();
            }
            String entry = line.substring(from, end).trim();
            from = end + 1;
            if (entry.length() == 0) {
                continue;
            }
            int eq = entry.indexOf('=');
            int field = -1;
            String value = entry;
            if (eq < 0) {
                field = first ? Contact.FORMATTED_NAME : Contact.TEL;
            } else {
                String name = entry.substring(0, eq).trim().toUpperCase();
                for (int i = 0; i < FIELD_NAMES.length; i++) {
                    if (FIELD_NAMES[i].equals(name)) {
                        field = FIELDS[i];
                    }
                }
                value = entry.substring(eq + 1).trim();
            }
            first = false;
            if (field < 0) {
                continue;
            }
            Vector list = (Vector) values.get(new Integer(field));
            if (list == null) {
                list = new Vector();
                values.put(new Integer(field), list);
            }
            list.addElement(field == Contact.NAME ? (Object) nameParts(value) : value);
        }
        return new Contact() {
            public int countValues(int field) {
                Vector list = (Vector) values.get(new Integer(field));
                return list == null ? 0 : list.size();
            }

            public String getString(int field, int index) {
                return (String) value(field, index);
            }

            public String[] getStringArray(int field, int index) {
                return (String[]) value(field, index);
            }

            private Object value(int field, int index) {
                if (indexOf(field) < 0) {
                    throw new IllegalArgumentException("field " + field + " not supported");
                }
                Vector list = (Vector) values.get(new Integer(field));
                if (list == null || index < 0 || index >= list.size()) {
                    throw new IndexOutOfBoundsException("field " + field + " has no value " + index);
                }
                return list.elementAt(index);
            }
        };
    }

    /** family,given,other,prefix,suffix -> a String[5], missing parts null. */
    private static String[] nameParts(String value) {
        String[] parts = new String[5];
        int from = 0;
        for (int i = 0; i < parts.length && from <= value.length(); i++) {
            int end = value.indexOf(',', from);
            if (end < 0 || i == parts.length - 1) {
                end = value.length();
            }
            String part = value.substring(from, end).trim();
            parts[i] = part.length() > 0 ? part : null;
            from = end + 1;
        }
        return parts;
    }
}
