package unnamed;

/**
 * A place where entries (menu rows, settings groups, commands) are registered. PropertyViewer and
 * ScrollableItemList implement it.
 */
public interface Registry {

    /**
     * Registers an entry with a label and icon (or description); callback fires with data.
     */
    Object register(String label, String icon, Event callback, Object data);

    /** Applies the registrations made so far (a list lays its rows out again). */
    void clear();

    /**
     * True when the entry (as register returned it) is registered here.
     */
    boolean contains(Object entry);
}
