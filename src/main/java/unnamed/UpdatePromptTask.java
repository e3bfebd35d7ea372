/*
 * Prompts for a content update after refreshing the app context. With showDialog set it asks yes
 * or no through UpdateCommandListener2; otherwise it calls that listener directly with the yes
 * command, so the update starts without asking.
 */
package unnamed;

import javax.microedition.lcdui.CommandListener;

import fendelor.apps.navBrowser.NavBrowser;

public final class UpdatePromptTask implements Runnable
{
	private final boolean showDialog ;
	private final NavBrowser browser;

	public UpdatePromptTask(final NavBrowser browser, final boolean showDialog)
	{
		this.browser = browser;
		this.showDialog = showDialog;
	}

	public final void run()
	{
		AppContext.instance.refresh();
		final CommandListener ln = new UpdateCommandListener2(this);
		if (showDialog)
		{
			Dialogs.showYesNo(
					"Frage",
					"Inhalte wurden am Server aktualisiert und können ohne lokale Aktualisierung nicht mehr verwendet werden.\nIm Anschluss an die Aktualisierung wird die Liste der Karten angezeigt, um dich über neu hinzugekommene/geänderte Karten zu informieren.\n\nJetzt aktualisieren?",
					ln);
		}
		else
		{
			// Passing a null displayable works here because the listener never reads it.
			ln.commandAction(Dialogs.yesCommand, null);
		}
	}

	static NavBrowser getBrowser(final UpdatePromptTask task)
	{
		return task.browser;
	}
}
