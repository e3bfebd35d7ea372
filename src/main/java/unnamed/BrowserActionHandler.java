package unnamed;

import fendelor.apps.navBrowser.NavBrowser;

/**
 * GPS-backed list screen. Every call goes through the browser held by the controller, so it works
 * on that browser's GPS manager and layers.
 */
final class BrowserActionHandler extends GpsListScreen
{
    private final NavigationCommand controller;
    
    BrowserActionHandler(final NavigationCommand controller, final NavBrowser p_navBrowser) {
        super(p_navBrowser);
        this.controller = controller;
    }
    
    public final void connect() {
        NavBrowser.getGpsManager(this.controller.browser).start(2);
    }
    
    public final void disconnect() {
        // The active layer is saved before the GPS manager is closed. With no active layer, only
        // the GPS manager is closed.
        if (this.controller.browser.getRouteTrack() != null) {
            this.controller.browser.getRouteTrack().save(4);
        }
        NavBrowser.getGpsManager(this.controller.browser).stop();
    }
    
    public final void search() {
        // A device search (start mode 3) runs only while the source is disconnected (state 3). In
        // any other state this call does nothing.
        if (NavBrowser.getGpsManager(this.controller.browser).getState() == 3) {
            NavBrowser.getGpsManager(this.controller.browser).start(3);
        }
    }
    
    public final boolean isConnected() {
        // Reports connected for every state except 3, so it is the exact inverse of the
        // condition in search().
        return NavBrowser.getGpsManager(this.controller.browser).getState() != 3;
    }
    
    public final void addListener(final FixListener listener) {
        GpsSource.addListener(listener);
    }
    
    public final void removeListener(final FixListener listener) {
        GpsSource.removeListener(listener);
    }
    
    public final void goBack() {
        // Stops the inherited update listener before the map is shown again, so this screen gets
        // no more GPS results once it has left.
        GpsSource.removeListener(this.updateListener);
        DisplayManager.getDisplayCanvas().show(NavBrowser.getMapController(this.controller.browser).getCanvas());
    }
}
