/*
 * Opens the map management screen as a background task. begin creates the handler with the current
 * view's location, or null when there is no view. execute relies on that dialog to refresh its map
 * list with the two flags and to show it. finish resumes the list or reports the failure.
 */
package unnamed;

import fendelor.apps.navBrowser.NavBrowser;

public final class MapManagementOpener extends BackgroundTask2 {

    private MapListScreen dialog;
    private final boolean withTrack;
    private final boolean withMap;
    private final NavBrowser browser;

    public MapManagementOpener(final NavBrowser browser, final boolean freeTrack, final boolean currentMap) {
        this.browser = browser;
        this.withTrack = freeTrack;
        this.withMap = currentMap;
    }


    public final void begin() {
        Coordinate coordinate = null;
        if (NavBrowser.getCurrentMapViewOf(this.browser) != null) {
            coordinate = NavBrowser.getCurrentMapViewOf(this.browser).getLocation();
        }
        this.dialog = new MapManagementHandler(this, NavBrowser.instance, coordinate);
    }


    public final void execute() {
        this.dialog.refreshMaps(this.withTrack, this.withMap);
        NavBrowser.showMapListScreen(this.browser, this.dialog);
    }


    public final void finish() {
        if (this.error == null) {
            // Only the case with withMap set and withTrack clear resumes the screen and refreshes
            // its filtered list.
            if (!this.withTrack) {
                if (this.withMap) {
                    this.dialog.onResume();
                    this.dialog.refreshFilteredList();
                }
            }
        }
        else {
            final boolean loadFailed = this.dialog.loadFailed;
            // No error dialog is shown when the screen itself set loadFailed.
            if (!loadFailed) {
                Log.logAndShowException("0006 Open MapManagementDialog failed!", this.error);
                this.error.printStackTrace();
            }
        }
    }


    static NavBrowser getBrowser(final MapManagementOpener instance) {
        return instance.browser;
    }
}
