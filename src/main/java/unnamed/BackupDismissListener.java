package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Any command reactivates the browser, ignoring which command and displayable fired.
 */
final class BackupDismissListener implements CommandListener {
	/**
	 * Aktiviert den Browser wieder, sobald ein Befehl ausgelöst wird.
	 */
	public final void commandAction(final Command command, final Displayable displayable) {
		AppContext.instance.requestExit(true);
	}
}
