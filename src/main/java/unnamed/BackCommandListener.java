/*
 * Handles commands on a screen offering exit and back. An EXIT-type command asks the shared
 * navigation context to exit, and any other command returns to the browser's start dialog.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import fendelor.apps.navBrowser.NavBrowser;

public final class BackCommandListener implements CommandListener {

	private final NavBrowser browser;


	public BackCommandListener(final NavBrowser browser) {
		this.browser = browser;
	}


	@Override
	public final void commandAction(final Command c, final Displayable d) {
		if (c.getCommandType() == Command.EXIT) {
			AppContext.navContext.requestExit(false);
		}
		else {
			this.browser.showStartDialog(false, true);
		}
	}
}
