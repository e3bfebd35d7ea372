/*
 * Background task that adds the current map view's location as a point to the browser's current
 * track. It then sets that track on the view, so the view shows it with the new point.
 */
package unnamed;

import fendelor.apps.navBrowser.NavBrowser;

final class TrackOpenTask extends BackgroundTask {

	private final TrackDialogAdapter owner;


	TrackOpenTask(final TrackDialogAdapter owner, final String message) {
		super(message);
		this.owner = owner;
	}


	public final void execute() {
		NavBrowser.getCurrentTrackOf(TrackDialogAdapter.getBrowser(this.owner)).
				addPoint(NavBrowser.getCurrentMapViewOf(TrackDialogAdapter.getBrowser(this.owner)).getLocation(), null);
		NavBrowser.getCurrentMapViewOf(TrackDialogAdapter.getBrowser(this.owner)).setTrack(NavBrowser.getCurrentTrackOf(TrackDialogAdapter.getBrowser(this.owner)));
	}
}
