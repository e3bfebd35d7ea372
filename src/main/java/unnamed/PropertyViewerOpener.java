/*
 * Builds a PropertyViewer when constructed, reloads it in the background and shows it in finish,
 * or logs and shows the error if reloading failed.
 */
package unnamed;

import fendelor.apps.navBrowser.NavBrowser;

public final class PropertyViewerOpener extends BackgroundTask2 {

	private PropertyViewer viewer;


	public PropertyViewerOpener(final NavBrowser owner) {
		this.viewer = new PropertyViewer();
	}


	public final void execute() {
		this.viewer.reload();
	}


	public final void finish() {
		if (this.error == null) {
			this.viewer.show();
		}
		else {
			Log.logAndShowException("0045 Failed to create PropertyViewerMe!", this.error);
		}
	}
}
