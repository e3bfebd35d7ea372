/*
 * Base type holding one public value; reset does nothing unless a subclass overrides it.
 */
package unnamed;

public abstract class ObjectHolder {
    public Object value;

    public void reset() {
    }
}
