/*
 * Handles the update screen. EXIT-type commands fire a counter ping in the background when
 * counting is enabled, then request exit. Other commands show the stored screen, if any, and run a
 * RefreshTask in the background.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import fendelor.apps.navBrowser.NavBrowser;

public final class UpdateCommandListener implements CommandListener {

	private final Displayable displayable;
	private final NavBrowser browser;


	public UpdateCommandListener(final NavBrowser browser, final Displayable displayable) {
		this.browser = browser;
		this.displayable = displayable;
	}


	public final void commandAction(final Command c, final Displayable d) {
		if (c.getCommandType() == Command.EXIT) {
			if (AppContext.isCountingEnabled()) {
				// The ping goes through TaskExecutor and is not awaited, so the exit request
				// follows at once.
				TaskExecutor.execute(new PingTask(this));
			}
			AppContext.navContext.requestExit(false);
		}
		else {
			if (this.displayable != null) {
				GuiMaster.getDisplayHolder().setScreen(this.displayable);
			}
			GuiMaster.runInBackground(new RefreshTask(this));
		}
	}


	static NavBrowser getBrowser(final UpdateCommandListener instance) {
		return instance.browser;
	}
}
