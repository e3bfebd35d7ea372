package unnamed;

import fendelor.apps.navBrowser.NavBrowser;

final class BrowserHandler extends NavBrowserList2 {
    private final RouteCommand contextHolder;

    BrowserHandler(RouteCommand context, NavBrowser browser) {
        super(browser);
        this.contextHolder = context;
    }

    public final boolean isSelectable(Descriptor mapListItem) {
        return NavBrowser.openMap(NavBrowser.getInstance(), mapListItem);
    }

    public final Descriptor getSelectedEntry() {
        return NavBrowser.getMapCanvas(NavBrowser.getInstance()).selectedEntry;
    }

    /**
     * onBack unregisters this.loader, so only that listener is removed when leaving.
     */
    public final void setLoader(FixListener dispatchListener) {
        GpsSource.addListener(dispatchListener);
    }

    public final void onBack() {
        // GPS updates stop before the screen returns to the map canvas of the route command's
        // browser.
        GpsSource.removeListener(this.loader);
        DisplayManager.getDisplayCanvas().setScreen(NavBrowser.getMapCanvas(this.contextHolder.browser));
    }
}
