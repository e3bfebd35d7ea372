/*
 * Answers the license question that LoadMapTask raises. Yes confirms and starts a task that sends
 * the license request by SMS; any other answer leaves the map list. The static accessors give that
 * send task the map and the load task.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class LicenseRequestListener implements CommandListener
{
	private final MapDescriptor license;

	private final LoadMapTask owner;

	LicenseRequestListener(LoadMapTask owner, MapDescriptor license)
	{
		this.owner = owner;
		this.license = license;
	}

	public final void commandAction(Command cmd, Displayable arg1)
	{
		if (cmd == Dialogs.yesCommand)
		{
			Dialogs.showConfirm("Lizenz", "Lizenz wurde angefordert.");

			new SendLicenseRequestTask(this, "0135 Senden der Lizenz Anforderung fehlgeschlagen!").start();
		}
		else
		{
			LoadMapTask.getOwner(owner).goBack();
		}
	}

	static MapDescriptor getLicense(LicenseRequestListener listener)
	{
		return listener.license;
	}

	static LoadMapTask getOwnerTask(LicenseRequestListener listener)
	{
		return listener.owner;
	}
}
