package unnamed;

import java.util.Enumeration;

import fendelor.apps.navBrowser.NavBrowser;

final class NavBrowserList extends LocationSearchForm {
    private final LoadPlacesCommand owner;

    NavBrowserList(LoadPlacesCommand owner, String stored, Enumeration list) {
        super(stored, list);
        this.owner = owner;
    }

    /** Shows the map canvas again. */
    public final void onResultsReady() {
        // Returns to the map canvas once the search results are ready.
        DisplayManager.getDisplayCanvas().setCurrent(NavBrowser.getMapController(owner.browser).getCanvas());
    }

    /**
     * Opens the chosen map at the wanted location.
     */
    public final boolean handleResult(MapDescriptorBase mapToShow, Coordinate2 wantedLocation) {

        // With no map view, the map is opened without deactivating anything first. Otherwise the
        // view stops following GPS and the next 16 fixes leave the map where it is.
        if(NavBrowser.getCurrentMapViewOf(owner.browser) != null) {
            NavBrowser.getCurrentMapViewOf(owner.browser).setTracking(false);
            NavBrowser.getMapController(owner.browser).resetHoldCounter();
        }

        // Opens the map through NavBrowser.getInstance(), not through owner.browser.
        return NavBrowser.openMapAt(NavBrowser.getInstance(), mapToShow,
                new Coordinate(wantedLocation.getLatitude(), wantedLocation.getLongitude(), wantedLocation.getAltitude()), false, true);
    }
    
    /**
     * Returns the map currently shown on the map canvas.
     */
    public final MapDescriptorBase createRequest() {
        // Needs a map view to exist; unlike handleResult there is no null check.
        final MapDescriptorBase map = NavBrowser.getCurrentMapViewOf(owner.browser).getWaypoints();
        return map;
    }
}
