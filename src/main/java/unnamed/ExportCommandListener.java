/*
 * Reacts to the export dialog's commands. The next command starts an ExportThread, which reads
 * this listener's choice group, address and title through the static accessors. Any other command
 * saves the track under the address, when a track manager exists, and then requests exit.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import fendelor.apps.navBrowser.NavBrowser;

public final class ExportCommandListener implements CommandListener {

	private final ChoiceGroup choiceGroup;
	private final String address;
	private final String title;
	private final NavBrowser browser;


	public ExportCommandListener(final NavBrowser owner, final ChoiceGroup choiceGroup, final String address,
			final String title) {
		this.browser = owner;
		this.choiceGroup = choiceGroup;
		this.address = address;
		this.title = title;
	}


	public final void commandAction(final Command c, final Displayable d) {
		if (c == Dialogs.nextCommand) {
			final Thread t = new ExportThread(this);
			t.start();
		}
		else {
			// A save failure is only printed, so the exit request below still runs.
			if (NavBrowser.getTrackManager(this.browser) != null) {
				try {
					NavBrowser.getTrackManager(this.browser).saveTrack(this.address);
				} catch (final Throwable e) {
					e.printStackTrace();
				}
			}
			AppContext.navContext.requestExit(false);
		}
	}


	/**
	 * These static accessors let ExportThread, in the same package, read the private fields.
	 */
	static ChoiceGroup getChoiceGroup(final ExportCommandListener instance) {
		return instance.choiceGroup;
	}


	static String getAddress(final ExportCommandListener instance) {
		return instance.address;
	}


	static String getTitle(final ExportCommandListener instance) {
		return instance.title;
	}


	static NavBrowser getBrowser(final ExportCommandListener instance) {
		return instance.browser;
	}
}
