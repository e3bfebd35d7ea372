package unnamed;

/**
 * Convenience helper class used in several places in the code. Every time
 * we need a name and a integer value at once (like a tuple of type (string,int))
 * we try to use this object.
 */
public class NamedValue {

    /**
     * A plain mutable pair; both fields are public and stored as given.
     */
    public NamedValue(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public String name;
    public int value;
}
