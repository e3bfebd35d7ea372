/*
 * Handles the overwrite question: yes saves the track to the stored path, and any other command
 * just returns to the current screen.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class OverwriteListener implements CommandListener {
	private final String trackName;
	private final NewTrackForm form;

	OverwriteListener(NewTrackForm form, String trackName) {
		this.form = form;
		this.trackName = trackName;
	}

	public final void commandAction(Command c, Displayable d) {
		if (c != Dialogs.yesCommand) {
			TrackManager.goBack();
			return;
		}
		TrackManager.getSelf(NewTrackForm.getOwner(this.form)).saveTrack(this.trackName);
	}
}
