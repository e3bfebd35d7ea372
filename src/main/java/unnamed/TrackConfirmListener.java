/*
 * Answers the question of whether to take over the active trace. The yes command starts the track
 * with replacement and any other command starts it without. Either way the map controller then
 * becomes the current screen.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import fendelor.apps.navBrowser.NavBrowser;

final class TrackConfirmListener implements CommandListener {

	private final String name;
	private final Track track;
	private final TrackDialogAdapter owner;


	TrackConfirmListener(final TrackDialogAdapter owner, final String name, final Track track) {
		this.owner = owner;
		this.name = name;
		this.track = track;
	}


	public final void commandAction(final Command c, final Displayable d) {
		owner.startTrack(track, c == Dialogs.yesCommand);
		GuiMaster.getDisplayHolder().setScreen(NavBrowser.getMapController(TrackDialogAdapter.getBrowser(this.owner)));
	}
}
