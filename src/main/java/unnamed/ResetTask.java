/*
 * A background task whose work is showing the about dialog; the message goes to the base task.
 */
package unnamed;

import fendelor.apps.navBrowser.NavBrowser;

public final class ResetTask extends BackgroundTask {

	public ResetTask(final NavBrowser browser, final String message) {
		super(message);
	}


	public final void execute() {
		AppInfo.showAboutDialog();
	}
}
