package unnamed;

import fendelor.apps.navBrowser.NavBrowser;

/**
 * The NMS message list of the browser. It is made once when NMS starts and is then reached
 * through NmsListScreen.getInstance(). Back returns to the map; placing a message opens the chosen
 * map at the message's position.
 */
public final class NavEventHandler extends NmsListScreen {

    private final NavBrowser browser;

    public NavEventHandler(NavBrowser browser) {
        super();
        this.browser = browser;
    }

    public final void onBack() {
        this.browser.showMap();
    }

    public final boolean placeItem(MapDescriptorBase map, NmsMessage message) {
        return this.browser.navigateTo(map, message.getLocation(), false);
    }

    /** The map shown now, or null without a map view. */
    public final MapDescriptorBase currentLocation() {
        RouteScreenView view = NavBrowser.getCurrentMapViewOf(this.browser);
        return view == null ? null : view.getWaypoints();
    }
}
