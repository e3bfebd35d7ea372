/*
 * Asks for a track name and saves the current track under the tracks directory with a ".trk"
 * suffix. If that file already exists, it first asks through a yes/no dialog, whose
 * OverwriteListener saves only on yes.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

final class NewTrackForm extends NameForm {
	private final TrackManager owner;

	NewTrackForm(TrackManager owner, String aTitle, String label, String defaultText) {
		super(aTitle, label, defaultText);
		this.owner = owner;
	}

	@Override
	public final void commandAction(Command c, Displayable d) {
		if (c == GuiMaster.backCommand) {
			TrackManager.goBack();
			return;
		}
		// The previous screen is restored before the name is read, so an empty name or a failure
		// simply leaves the user there.
		TrackManager.goBack();
		try {
			NameForm source = (NameForm) d;
			String enteredName = source.textField.getString();
			if (enteredName == null || enteredName.length() <= 0) {
				return;
			}
			// The save target is the full path, not the bare name. The same path is given to
			// OverwriteListener for the overwrite case.
			String targetPath = TrackManager.getTracksDir() + enteredName + ".trk";
			if (!AppDirectory.fileExists(targetPath)) {
				TrackManager.getSelf(this.owner).saveTrack(targetPath);
				return;
			}
			Dialogs.showYesNo("Frage", PathUtil.interleave("Track \"@\" bereits vorhanden!\n\n\u00dcberschreiben?",
					new String[] { enteredName }), new OverwriteListener(this, targetPath));
		} catch (Exception e) {
			Log.logAndShowException("0094 Open track failed!", e);
			e.printStackTrace();
		}
	}

	/**
	 * Static accessor that lets OverwriteListener reach the owning manager.
	 */
	static TrackManager getOwner(NewTrackForm form) {
		return form.owner;
	}
}
