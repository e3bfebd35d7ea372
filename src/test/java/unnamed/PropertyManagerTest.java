/*
 * Tests PropertyManager against an in-memory record store. Each test starts from empty stores and
 * a cleared singleton, then defines or sets properties. It then either reads the raw records of
 * the "properties" store or clears the singleton again to check what comes back from storage. The
 * setup publishes a proxy MicroEmulator through MIDletBridge, so record store calls made by the
 * tests and by the manager reach the same MemoryRecordStoreManager. restart must come after any
 * write whose reload is being checked; without it, getInstance returns the old manager, which
 * still holds the values in memory.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Settings are kept in the record store "properties", one record "key@value" per property, and are
 * read back on the next start.
 */
public class PropertyManagerTest {

    /**
     * Replaced in every setup, so no record of one test is seen by the next.
     */
    private MemoryRecordStoreManager stores;

    @Before
    public void freshStoresAndManager() throws Exception {
        stores = new MemoryRecordStoreManager();
        // A final copy, because the anonymous handler below can only capture final locals.
        final MemoryRecordStoreManager manager = stores;
        // The proxy answers only getRecordStoreManager and returns null for every other emulator
        // method. Calling a method with a primitive return type through it would therefore throw
        // instead of returning.
        MicroEmulator emulator = (MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {MicroEmulator.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().equals("getRecordStoreManager")) {
                            return manager;
                        }
                        return null;
                    }
                });
        // The manager is bound to the emulator, and the emulator is published, before restart. The
        // first getInstance of a test then opens the fresh, empty stores.
        stores.init(emulator);
        MIDletBridge.setMicroEmulator(emulator);
        restart();
    }

    /** Forgets the manager, as a new start of the MIDlet does. */
    private static void restart() throws Exception {
        // Clears the static field by reflection; a static field takes null as its target object.
        // The next getInstance builds a new manager, which has only the records to go by.
        Field instance = PropertyManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Collects every record as a string. It walks ids from 1 up to, but not including,
     * getNextRecordID. Ids whose record is gone throw and are skipped. Passing true to
     * openRecordStore creates the store if it does not exist yet.
     */
    private static Vector records() throws Exception {
        Vector lines = new Vector();
        RecordStore store = RecordStore.openRecordStore("properties", true);
        try {
            for (int id = 1; id < store.getNextRecordID(); id++) {
                try {
                    lines.addElement(new String(store.getRecord(id)));
                } catch (Exception deleted) {
                    // skipped ids
                }
            }
        } finally {
            // Closed in finally so that each open is matched by a close, even when reading fails.
            store.closeRecordStore();
        }
        return lines;
    }

    @Test
    public void aDefinedDefaultIsStoredAndReadBackAfterARestart() throws Exception {
        // An atlas is saved as "@" + key, so the record holds the separator twice.
        PropertyManager.getInstance().defineProperty("last map", "@12_3", new PropertyInfo(0, 1, 4));
        PropertyManager.getInstance().defineProperty("last track", "", new PropertyInfo(0, 1, 4));
        // The record is key, one "@", then the whole value, so a value that itself starts with "@"
        // gives a doubled separator. On reload, "@12_3" comes back whole, so the key ends at the
        // first "@". An empty default comes back as "" rather than null.
        assertTrue(records().contains("last map@@12_3"));
        restart();
        assertEquals("@12_3", PropertyManager.getInstance().getProperty("last map"));
        assertEquals("", PropertyManager.getInstance().getProperty("last track"));
    }

    @Test
    public void aBrokenRecordLosesNoLaterSetting() throws Exception {
        PropertyManager prefs = PropertyManager.getInstance();
        prefs.defineProperty("last map", "ibk", new PropertyInfo(0, 1, 4));
        RecordStore store = RecordStore.openRecordStore("properties", true);
        // A record with no "@" at all, placed between two valid ones; the length 6 is the byte
        // count of "broken". After the restart both settings still load, so reading goes on past a
        // record it cannot split.
        store.addRecord("broken".getBytes(), 0, 6);
        store.closeRecordStore();
        prefs.defineProperty("last track", "runde", new PropertyInfo(0, 1, 4));
        restart();
        assertEquals("ibk", PropertyManager.getInstance().getProperty("last map"));
        assertEquals("runde", PropertyManager.getInstance().getProperty("last track"));
    }

    @Test
    public void setPropertyOverwritesTheOneRecordOfTheKey() throws Exception {
        PropertyManager.getInstance().defineProperty("gps connected", "false", new PropertyInfo(32, 2, 2));
        PropertyManager.getInstance().setProperty("gps connected", "true");
        PropertyManager.getInstance().setProperty("gps connected", "false");
        PropertyManager.getInstance().setProperty("gps connected", "true");
        // Only records that start with "gps connected@" are counted, so other keys do not change
        // the count. Three writes leave one record, so setProperty replaces the key's record
        // rather than adding one. The last value, "true", is the one that reloads.
        int count = 0;
        Enumeration e = records().elements();
        while (e.hasMoreElements()) {
            if (((String) e.nextElement()).startsWith("gps connected@")) {
                count++;
            }
        }
        assertEquals(1, count);
        restart();
        assertEquals("true", PropertyManager.getInstance().getProperty("gps connected"));
    }

    @Test
    public void aDefaultDoesNotOverwriteAStoredValue() throws Exception {
        PropertyManager.getInstance().defineProperty("version", "1.2", new PropertyInfo(0, 1, 4));
        PropertyManager.getInstance().setProperty("version", "1.3");
        restart();
        // Defining the property again with its old default after a restart keeps the stored "1.3".
        PropertyManager.getInstance().defineProperty("version", "1.2", new PropertyInfo(0, 1, 4));
        assertEquals("1.3", PropertyManager.getInstance().getProperty("version"));
    }

    @Test
    public void typedReadsFollowTheDefinition() throws Exception {
        PropertyManager prefs = PropertyManager.getInstance();
        prefs.defineProperty("update", "0", new PropertyInfo(0, 3, 4));
        // getPropertyInt2 parses the stored string, so "0" plus 1 is written back as "1". A key
        // that was never defined gives 0 from getPropertyInt2 and null from getProperty.
        prefs.setProperty("update", String.valueOf(prefs.getPropertyInt2("update") + 1));
        assertEquals(1, prefs.getPropertyInt2("update"));
        prefs.defineProperty("sync PIM", "false", new PropertyInfo(32, 2, 2));
        assertFalse(prefs.getPropertyBoolean("sync PIM"));
        prefs.setProperty("sync PIM", "true");
        assertTrue(prefs.getPropertyBoolean("sync PIM"));
        assertEquals(0, prefs.getPropertyInt2("not defined"));
        assertNull(prefs.getProperty("not defined"));
    }

    @Test
    public void theChangeListenerHearsTheKey() throws Exception {
        final Vector heard = new Vector();
        SettingListener listener = new SettingListener() {
            public void onSettingChanged(String key) {
                heard.addElement(key);
            }
        };
        // The listener is passed in the six-argument PropertyInfo. Defining the property does not
        // call it; the one setProperty calls it once, with the key.
        PropertyManager.getInstance().defineProperty("Nmea Log", "", new PropertyInfo(8, 2, 0, "", null, listener));
        assertEquals(0, heard.size());
        PropertyManager.getInstance().setProperty("Nmea Log", "true");
        assertEquals(1, heard.size());
        assertEquals("Nmea Log", heard.elementAt(0));
    }

    @Test
    public void settingsGroupsListTheirPropertiesByFlag() throws Exception {
        PropertyManager prefs = PropertyManager.getInstance();
        PropertyInfo communication = new PropertyInfo(32, 2, 2);
        prefs.defineProperty("use NMS", "true", communication);
        prefs.defineProperty("use PIM", "true", new PropertyInfo(32, 2, 2));
        prefs.defineProperty("gps source", "0", new PropertyInfo(72, 3, 2));
        Vector group = new Vector();
        // listProperties(32) lists both properties defined with 32 but not the one defined with
        // 72. getPropertyType hands back the very PropertyInfo object that was passed in.
        for (Enumeration e = prefs.listProperties(32); e.hasMoreElements();) {
            group.addElement(e.nextElement());
        }
        assertTrue(group.contains("use NMS"));
        assertTrue(group.contains("use PIM"));
        assertFalse(group.contains("gps source"));
        assertSame(communication, prefs.getPropertyType("use NMS"));
    }
}
