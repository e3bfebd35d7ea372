/*
 * Connects a map list to the navigation browser. Selecting an entry opens that map, and the
 * current entry is read from the open map view. A loader is attached as a GPS listener, and going
 * back detaches the stored loader and shows the map controller's canvas again.
 */
package unnamed;

import fendelor.apps.navBrowser.NavBrowser;

final class BrowserHandler extends NavBrowserList2 {
    private final RouteCommand contextHolder;

    BrowserHandler(RouteCommand context, NavBrowser browser) {
        super(browser);
        this.contextHolder = context;
    }

    /**
     * Opens the given map in the browser and returns openMapAt's boolean result.
     */
    public final boolean isSelectable(MapDescriptorBase mapListItem) {
        return NavBrowser.openMapAt(NavBrowser.getInstance(), mapListItem, null, false, false);
    }

    public final MapDescriptorBase getSelectedEntry() {
        // The shown map, or null when no map view is open.
        final RouteScreenView view = NavBrowser.getCurrentMapViewOf(NavBrowser.getInstance());
        final MapDescriptorBase map = view == null ? null : view.getWaypoints();
        return map;
    }

    public final void setLoader(FixListener dispatchListener) {
        GpsSource.addListener(dispatchListener);
    }

    public final void onBack() {
        // Detaches the loader field inherited from NavBrowserList2 before switching screens, so
        // GPS updates stop reaching this list.
        GpsSource.removeListener(this.loader);
        DisplayManager.getDisplayCanvas().setScreen(NavBrowser.getMapController(this.contextHolder.browser).getCanvas());
    }
}
