package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Answers the overwrite question of a NewTrackForm2. Yes starts the track over the existing file;
 * any other command returns to the screen shown before the form.
 */
final class OverwriteConfirmListener implements CommandListener {

	private final NewTrackForm2	form;

	OverwriteConfirmListener (NewTrackForm2 form)
	{
		this.form = form;
	}

	/**
	 * Starts the track of the used {@link NewTrackForm2} on a positive
	 * confirmation, otherwise returns to its previous screen.
	 * 
	 * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition
	 *      .lcdui.Command, javax.microedition.lcdui.Displayable)
	 */
	public final void commandAction (Command c, Displayable d)
	{
		if (c == Dialogs.yesCommand) {
			GuiMaster.getDisplayHolder().show(NewTrackForm2.getPrevious(form));
			form.openTrack();
		} else {
			GuiMaster.getDisplayHolder().show(NewTrackForm2.getPrevious(form));
		}
	}
}
