/*
 * Keeps application settings as a singleton map from key to NamedEntry, backed by an RMS record
 * store named "properties" in which each record holds the bytes of "key@value". The private
 * constructor loads every record into the map once. After that the getters read only the map,
 * while saveProperty writes the record first, then updates the entry and may notify its
 * PropertyInfo's listener. defineProperty attaches type metadata, which the typed getters check
 * and listProperties filters on. Checked exceptions from the record store are passed up unchecked
 * through rethrow.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class PropertyManager {
    private Hashtable properties;

    private static PropertyManager instance;

    private String storeName;
    public PropertyInfo defaultType;

    public static final SettingListener restartNotifier;

    /**
     * The instance is created lazily, so the first call opens and reads the record store.
     */
    public static PropertyManager getInstance() {
        if (instance == null) {
            instance = new PropertyManager("Einstellungen", "properties");
        }

        return instance;
    }

    private PropertyManager(String title, String resName) {
        properties = new OrderedPropertyMap();
        storeName = null;
        defaultType = new PropertyInfo();
        this.storeName = resName;

        try {
            // Creates the store if it does not exist; the finally block closes it even when
            // loading fails.
            RecordStore store = RecordStore.openRecordStore(storeName, true);

            try {
                loadRecords(store);
            }
            finally {
                store.closeRecordStore();
            }
        }
        catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private NamedEntry getEntry(String key) {
        NamedEntry entry = null;
        entry = (NamedEntry)properties.get(key);
        return entry;
    }

    public final String getProperty(String key) {
        NamedEntry entry;
        if ((entry = getEntry(key)) != null) {
            return entry.text;
        }
        return null;
    }

    public final int getPropertyInt2(String key)  {
        try {
            NamedEntry entry;
            if ((entry = getEntry(key)) != null) {
                // A type mismatch throws, and rethrow passes it on unchecked; keys without
                // metadata skip the check, and missing or unparsable values give 0.
                if (entry.entry != null && entry.entry.type != 3) {
                    throw new Exception("getPropertyInt(\"" + key + "\") - Invalid type, Integer " +
                            "expected, found: " + entry.entry.getTypeName());
                }
                if (entry.equals("")) {
                    return 0;
                }

                try {
                    return Integer.parseInt(entry.text);
                }
                catch (Exception ex) {
                    return 0;
                }
            }

            return 0;
        }
        catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public final int getPropertyColor2(String key)  {
        try {
            NamedEntry entry;
            if ((entry = getEntry(key)) != null) {
                // Expects type 3 because PropertyInfo turns color settings into type 3 integer
                // settings that hold an index.
                if (entry.entry != null && entry.entry.type != 3) {
                    throw new Exception("getPropertyColor(\"" + key + "\") - Invalid type, Color " +
                            "expected, found: " + entry.entry.getTypeName());
                }

                if (entry == null || entry.text.equals("")) {
                    return PropertyInfo.getColor(0);
                }

                // The stored text is a color index, e.g. "2" yields colorValues[2]; out-of-range,
                // unparsable, empty or missing values all give entry 0.
                try {
                    return PropertyInfo.getColor(Integer.parseInt(entry.text));
                }
                catch (Exception ex) {
                    return PropertyInfo.getColor(0);
                }
            }

            return PropertyInfo.getColor(0);
        }
        catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public final boolean getPropertyBoolean(String key) {
        try {
            NamedEntry entry;
            if ((entry = getEntry(key)) != null) {
                if (entry.entry != null && entry.entry.type != 2) {
                    throw new Exception("getPropertyInt(\"" + key + "\") - Invalid type, Integer " +
                            "expected, found: " + entry.entry.getTypeName());
                }
                // Only the exact text "true" counts as true; a missing key gives false.
                return entry.text.equals("true");
            }

            return false;
        }
        catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public final void setProperty(String key, String value) {
        // Always passes notify as true, unlike the initial save in defineProperty.
        saveProperty(key, value, true);
    }

    /**
     * Writes the record before touching the map, so a failing store call leaves the cached text
     * unchanged. A key seen for the first time gets a new record and an entry without metadata,
     * and no listener is called.
     */
    public synchronized final void saveProperty(String key, String value, boolean notify) {
        // The stored form is key, '@', value, e.g. key "port" and value "80" give "port@80";
        // loadRecords splits on the same separator.
        String line = new StringBuffer().append(key).append('@').append(value).toString();
        byte[] data = line.getBytes();
        NamedEntry entry = (NamedEntry)properties.get(key);

        try {
            RecordStore store = RecordStore.openRecordStore(storeName, true);

            try {
                if (entry != null) {
                    // An entry with a negative number has no record yet, so one is added and its
                    // id is kept for later overwrites.
                    if (entry.number >= 0) {
                        store.setRecord(entry.number, data, 0, data.length);
                    } else {
                        entry.number = store.addRecord(data, 0, data.length);
                    }

                    entry.text = value;
                    if (entry.entry != null && entry.entry.changeListener != null && notify) {
                       entry.entry.changeListener.onSettingChanged(key);
                    }
                } else {
                    int recordId = store.addRecord(data, 0, data.length);
                    properties.put(key, new NamedEntry(value, recordId));
                }
            }
            finally {
                store.closeRecordStore();
            }
        }
        catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * An existing key, such as one loaded from the store, keeps its stored value and only gains
     * the metadata. A new key has its default saved without notification, and a null default
     * leaves it in memory only.
     */
    public final void defineProperty(String key, String value, PropertyInfo type) {
        NamedEntry entry;
        if ((entry = (NamedEntry)properties.get(key)) != null) {
            entry.entry = type;
        } else {
            properties.put(key, new NamedEntry(type));
            NamedEntry newEntry;
            (newEntry = (NamedEntry)properties.get(key)).entry = type;
            if (value != null) {
                saveProperty(key, value, false);
            }
        }
    }

    public final PropertyInfo getPropertyType(String key) {
        NamedEntry entry;
        if ((entry = (NamedEntry)properties.get(key)) != null && entry.entry != null) {
            return entry.entry;
        }
        // Untyped keys get the shared defaultType, whose flags are 0, so any filtered
        // listProperties call skips them.
        return defaultType;
    }

    public final Enumeration listProperties(int flags) {
        // -1 returns every key unfiltered; any other value keeps keys whose flags share at least
        // one bit with it, e.g. flags 6 match filter 2 but not filter 1.
        if (flags == -1) {
            return properties.keys();
        }

        Vector validKeys = new Vector();
        Enumeration keys = properties.keys();

        while (keys.hasMoreElements()) {
            try {
                String key = (String)keys.nextElement();
                PropertyInfo info;

                if ((info = getPropertyType(key)) != null && (info.flags & flags) != 0) {
                    validKeys.addElement(key);
                }
            }
            catch (Exception ex) {
                Log.logError(new StringBuffer().append("PropertyManager.getProperties() ").append(ex).toString());
            }
        }

        return validKeys.elements();
    }

    private synchronized void loadRecords(RecordStore store) {
       try {
           // Clearing first makes a reload replace the map rather than merge into it.
           properties.clear();
           RecordEnumeration enumeration = store.enumerateRecords(null, null, false);

           while(enumeration.hasNextElement()) {
               int recordId = enumeration.nextRecordId();
               byte[] data = store.getRecord(recordId);
               String line;
               String[] fields;

               // Records that do not split into exactly a key and a value are logged and deleted
               // from the store.
               if ((fields = PathUtil.splitOnce(line = new String(data), 64)).length != 2) {
                   Log.logError(new StringBuffer().append("PropertyManagerMe - parser error, ").
                                append("length:").append(fields.length).toString());
                   store.deleteRecord(recordId);
                   continue;
               }

               this.properties.put(fields[0], new NamedEntry(fields[1], recordId));
           }
       }
       catch (Throwable thrown) {
           throw rethrow(thrown);
       }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original object is thrown as is; the
        // RuntimeException return type only lets callers write "throw rethrow(x)" so the compiler
        // sees that path end.
        throw (T) thrown;
    }

    static {
        // Shared listener that PropertyInfo instances may use as their changeListener for settings
        // that need a restart.
        restartNotifier = new RestartNotifier();
    }
}
