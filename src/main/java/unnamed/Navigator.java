package unnamed;

/**
 * Access to the two tracks of the browser: the loaded tour and the recorded route.
 */
public interface Navigator {

    /** Key codes that open the menu: the left soft key, and the right one as alternative. */
    int menuKey = DeviceInfo.getInstance().softKeyLeft;
    int altMenuKey = DeviceInfo.getInstance().softKeyRight;

    Track getCurrentTrack();

    Track getRouteTrack();

    /** Makes a one-point track at the location the destination (null: the view centre). */
    void setDestination(Coordinate location);
}
