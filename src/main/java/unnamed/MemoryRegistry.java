package unnamed;

import java.util.Hashtable;

/**
 * A Registry kept in memory. Each entry is an array {label, icon, event, data} stored under an
 * Integer id; ids count from 1 in registration order, so the first entries take the free item ids
 * 1 and 2 of TrackManager.
 */
public final class MemoryRegistry implements Registry {

    public final Hashtable entries = new Hashtable();
    private int nextId = 1;

    public final synchronized Object register(String label, String icon, Event callback, Object data) {
        Object[] entry = new Object[] { label, icon, callback, data };
        this.entries.put(new Integer(this.nextId++), entry);
        return entry;
    }

    /** Entries are used as they are registered; there is nothing to lay out. */
    public final void clear() {
    }

    /**
     * True when the entry that register returned is still registered.
     */
    public final synchronized boolean contains(Object entry) {
        return this.entries.contains(entry);
    }
}
