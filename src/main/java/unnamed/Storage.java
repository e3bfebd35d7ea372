package unnamed;

/**
 * The info line of the map screen as other parts see it: a text per row and an overlay menu
 * where entries can be put and taken away again. InfoPane implements it.
 */
public interface Storage {

    /** Shows text in the given row. */
    void putInt(String text, int row);

    /** Puts an entry (label, icon) into the overlay; event fires with data when chosen. */
    Object store(String label, String icon, Event event, Object data);

    /** Takes an entry out of the overlay again. */
    boolean has(Object entry);
}
