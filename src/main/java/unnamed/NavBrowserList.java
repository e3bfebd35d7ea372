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
        DisplayManager.getDisplayCanvas().setCurrent(NavBrowser.getMapCanvas(owner.browser));
    }

    /**
     * Opens the chosen map at the wanted location.
     */
    public final boolean handleResult(Descriptor mapToShow, Coordinate2 wantedLocation) {

        // With no map canvas, the map is opened without deactivating anything first.
        if(NavBrowser.getMapCanvas(owner.browser) != null) {
            NavBrowser.getMapCanvas(owner.browser).setActive(false);
            NavBrowser.getMapCanvas(owner.browser).mode = 16;
        }

        // Opens the map through NavBrowser.getInstance(), not through owner.browser.
        return NavBrowser.openMapWithLocation(NavBrowser.getInstance(), mapToShow, wantedLocation, true);
    }
    
    /**
     * Returns the map currently shown on the map canvas.
     */
    public final Descriptor createRequest() {
        // Needs a map canvas to exist; unlike handleResult there is no null check.
        return NavBrowser.getMapCanvas(owner.browser).currentMap;
    }
}
