/*
 * Subclass of WmList that adds nothing, so it behaves exactly as WmList.
 */
package unnamed;

public class WmListSubclass extends WmList {

}
