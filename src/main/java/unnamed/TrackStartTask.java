/*
 * Background task that hands its track and replace flag to the browser's setRouteTrack. After
 * success it calls the map controller's setTrackRecording with false.
 */
package unnamed;

import fendelor.apps.navBrowser.NavBrowser;

final class TrackStartTask extends BackgroundTask {

	private final Track track;
	private final boolean replace;
	private final TrackDialogAdapter owner;


	TrackStartTask(final TrackDialogAdapter owner, final String message, final Track track, final boolean replace) {
		super(message);
		this.owner = owner;
		this.track = track;
		this.replace = replace;
	}


	public final void execute() {
		TrackDialogAdapter.getBrowser(this.owner).setRouteTrack(this.track, this.replace);
	}

	/**
	 * Once the track records, the map menu offers "Stop Track" and GPS is connected.
	 */
	public final void finish() {
		// The base finish runs in every case; the controller is touched only when execute raised
		// no error.
		super.finish();
		if (this.error == null) {
			NavBrowser.getMapController(TrackDialogAdapter.getBrowser(this.owner)).setTrackRecording(false);
		}
	}
}
