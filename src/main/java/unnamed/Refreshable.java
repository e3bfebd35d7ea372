/*
 * Declares a single no-argument refresh operation for implementers.
 */
package unnamed;

public interface Refreshable {

    void refresh();
}
