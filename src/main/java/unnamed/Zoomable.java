/*
 * Marks a focusable element that can be given a zoom factor.
 */
package unnamed;

public interface Zoomable extends Focusable {
    public void setZoom(int z);
}
