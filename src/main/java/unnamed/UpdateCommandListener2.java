/*
 * Dialog listener for the update prompt: any command first brings back the current screen, and
 * only the yes command makes the owner's browser select storage.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import fendelor.apps.navBrowser.NavBrowser;

final class UpdateCommandListener2 implements CommandListener
{
	private final UpdatePromptTask owner;

	UpdateCommandListener2(final UpdatePromptTask owner)
	{
		this.owner = owner;
	}

	public final void commandAction(final Command cmd, Displayable displayable)
	{
		GuiMaster.showCurrentScreen();
		if (cmd == Dialogs.yesCommand)
		{
			UpdatePromptTask.getBrowser(owner).selectStorage(true, true);
		}
	}
}
