package unnamed;

/**
 *         Provides a name and an associated number, or a property spec entry.
 */
final class NamedEntry extends StringIntPair {

    PropertyInfo entry = null;

    public NamedEntry(String key, int val) {
        super(key, val);
    }

    public NamedEntry(PropertyInfo entry) {
        // Spec entries carry a null name and -1 as their number; a non-null entry tells them
        // apart.
        super(null, -1);
        this.entry = entry;
    }
}
