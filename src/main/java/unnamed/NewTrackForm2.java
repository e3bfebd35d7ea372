/*
 * Name form that turns the entered name into a track file path and starts a new track there.
 * commandAction shows the previous screen first. If the file already exists, a yes/no dialog
 * handled by OverwriteConfirmListener decides, and that listener calls openTrack later. trackPath
 * is therefore kept in a field between the two calls.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

final class NewTrackForm2 extends NameForm {

	private String trackPath;
	private final Displayable previous;
	private final TrackManager owner;

	NewTrackForm2 (TrackManager owner, String title, String nameLabel, String firstValue, Displayable previous)
	{
		super(title, nameLabel, firstValue);
		this.owner = owner;
		this.previous = previous;
	}

	public final void commandAction (Command command, Displayable displayable)
	{
		GuiMaster.getDisplayHolder().show(previous);
		if (command != GuiMaster.backCommand) {
			try {
				String trackName = ((NameForm) displayable).textField.getString();
				// A null or empty name only leaves the form, because the previous screen is
				// already shown.
				if (trackName == null || trackName.length() <= 0) {
					return;
				}
				// For example, the name walk gives the translated tracks prefix followed by
				// walk.trk.
				trackPath = AppContext.instance.translate("tracks") + trackName + ".trk";
				if (AppDirectory.fileExists(trackPath)) {
					Dialogs.showYesNo("Frage", PathUtil.interleave("Track \"@\" bereits vorhanden!\n\n\u00dcberschreiben?",
							new String[] { trackName }), new OverwriteConfirmListener(this));
				} else {
					openTrack();
				}
			} catch (Exception e) {
				Log.logAndShowException("0092 Start track failed!", e);
			}
		}
	}

	public final void openTrack ()
	{
		if (trackPath != null) {
			owner.startTrack(trackPath, null);
		}
	}
	
	static Displayable getPrevious(NewTrackForm2 newForm) {
		return newForm.previous;
	}
}
