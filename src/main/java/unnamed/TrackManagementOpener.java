/*
 * Opens track management as a background task. execute calls TrackManager.getTracksDir. On
 * success, finish hides the track GUI and starts an OpenViewAction with the same error message
 * used for failures here.
 */
package unnamed;

import fendelor.apps.navBrowser.NavBrowser;

public final class TrackManagementOpener extends BackgroundTask2 {

	private TrackManager dialog;
    private final NavBrowser browser;

    public TrackManagementOpener(final NavBrowser browser) {
        this.browser = browser;
        this.dialog = this.browser.getTrackGui();
    }


    public final void execute() {
        TrackManager.getTracksDir();
    }


    public final void finish() {
        if (this.error == null) {
            this.dialog.onHide();
            // The "Track Verwaltung" list itself (TrackListScreen) is built by OpenViewAction.
            new OpenViewAction(this.browser, "0008 Open TrackManagementDialog failed!").start();
        }
        else {
            Log.logAndShowException("0008 Open TrackManagementDialog failed!", this.error);
        }
    }
}
