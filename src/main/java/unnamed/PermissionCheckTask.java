/*
 * Checks permissions in the background for MainCommandListener. execute asks the browser up to
 * twice and records an error if both checks fail. finish then opens the startup menu or destroys
 * the application.
 */
package unnamed;

import fendelor.apps.navBrowser.NavBrowser;

final class PermissionCheckTask extends BackgroundTask2 {

	private final MainCommandListener owner;


	PermissionCheckTask(final MainCommandListener owner) {
		this.owner = owner;
	}


	public final void execute() {
		// The result is stored in NavBrowser's static flag, so later commands skip this task once
		// it is granted.
		NavBrowser.setPermissionsGranted(MainCommandListener.getBrowser(this.owner).checkPermissions());
		if (!NavBrowser.getPermissionsGranted()) {
			NavBrowser.setPermissionsGranted(MainCommandListener.getBrowser(this.owner).checkPermissions());
			if (!NavBrowser.getPermissionsGranted()) {
				this.error = new Exception("No Permissions");
			}
		}
	}


	public final void finish() {
		if (this.error == null) {
			NavBrowser.startupMenu(MainCommandListener.getBrowser(this.owner));
		}
		else {
			MainCommandListener.getBrowser(this.owner).destroyApp(true);
			MainCommandListener.getBrowser(this.owner).notifyDestroyed();
		}
	}
}
