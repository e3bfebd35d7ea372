/*
 * Plugs the map list screen into the browser. Opening a map, querying it and deletion checks go to
 * the current map view of the shared NavBrowser instance. Closing a map, GPS listener registration
 * and leaving the screen use the browser held by the owning MapManagementOpener.
 */
package unnamed;

import fendelor.apps.navBrowser.NavBrowser;

final class MapManagementHandler extends MapListScreen {

    private final MapManagementOpener owner;


    MapManagementHandler(final MapManagementOpener owner, final NavContext navContext, final Coordinate coordinate) {
        super(navContext, coordinate);
        this.owner = owner;
    }


    @Override
    public final void openMap(final MapDescriptorBase mapDescriptor) {
        NavBrowser.openMapAt(NavBrowser.instance, mapDescriptor, null, false, false);
    }


    @Override
    public final MapDescriptorBase getCurrentMap() {
        final MapDescriptorBase descriptorBase;
        // Without a current view there is no current map, so null is returned instead of calling
        // into the view.
        if (NavBrowser.getCurrentMapViewOf(NavBrowser.instance) == null) {
            descriptorBase = null;
        }
        else {
            descriptorBase = NavBrowser.getCurrentMapViewOf(NavBrowser.instance).getWaypoints();
        }
        return descriptorBase;
    }


    @Override
    public final boolean canDeleteCurrent() {
        final boolean allowDeletion;
        // Deletion is allowed only when a view exists and its isOffRoute reports true.
        if (NavBrowser.getCurrentMapViewOf(NavBrowser.instance) == null) {
            allowDeletion = false;
        }
        else {
            allowDeletion = NavBrowser.getCurrentMapViewOf(NavBrowser.instance).isOffRoute();
        }
        return allowDeletion;
    }


    @Override
    public final void onMapClosed() {
        // Closes the open map (as the "Karte ein/aus" key does); nothing happens when there is no
        // view or its map is already closed.
        if (NavBrowser.getCurrentMapViewOf(MapManagementOpener.getBrowser(this.owner)) != null) {
            // refresh runs only when isOffRoute is false for an existing view.
            if (!NavBrowser.getCurrentMapViewOf(MapManagementOpener.getBrowser(this.owner)).isOffRoute()) {
                MapManagementOpener.getBrowser(this.owner).refresh();
            }
        }
    }


    @Override
    public final void showScreen(final FixListener eventListener) {
        NavBrowser.getGpsManagerOf(MapManagementOpener.getBrowser(this.owner)).addListener(eventListener);
    }


    @Override
    public final void goBack() {
        final MapManagementHandler mapManagementHandler = this;
        // The screen's refreshTimer is removed from the GPS manager before the screen switches, so
        // it stops receiving fixes.
        final FixListener refreshTimer = mapManagementHandler.refreshTimer;
        NavBrowser.getGpsManagerOf(MapManagementOpener.getBrowser(this.owner)).removeListener(refreshTimer);
        GuiMaster.getDisplayHolder().setScreen(NavBrowser.getMapController(MapManagementOpener.getBrowser(this.owner)));
    }


    @Override
    public final void onMapOpened() {
        // goBack runs first, so the listener is removed and the map screen shown before tracking
        // is turned on for the current view.
        this.goBack();
        NavBrowser.getCurrentMapViewOf(MapManagementOpener.getBrowser(this.owner)).setTracking(true);
    }
}
