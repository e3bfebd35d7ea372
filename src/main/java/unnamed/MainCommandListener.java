/*
 * Handles the start screen's commands. Exit destroys the application at once. Any other command
 * runs a permission check in the background when permissions are not yet granted, or opens the
 * startup menu directly when they are.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import fendelor.apps.navBrowser.NavBrowser;

public final class MainCommandListener implements CommandListener {

	private final NavBrowser browser;


	public MainCommandListener(final NavBrowser browser) {
		this.browser = browser;
	}


	public final void commandAction(final Command c, final Displayable d) {
		if (c == Dialogs.exitCommand) {
			this.browser.destroyApp(true);
			this.browser.notifyDestroyed();
			return;
		}
		
		if (!NavBrowser.getPermissionsGranted()) {
			TaskExecutor.execute(new PermissionCheckTask(this));
		}
		else {
			NavBrowser.startupMenu(this.browser);
		}
	}


	static NavBrowser getBrowser(final MainCommandListener instance) {
		return instance.browser;
	}
}
