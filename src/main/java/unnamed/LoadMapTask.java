/*
 * Checks and opens a map chosen in the list off the UI thread, then reports back in finish.
 * execute either records an error, prepares a license request, or opens the map through the
 * screen's openMap. finish then leaves the list, asks whether to request a license, or leaves and
 * shows the error.
 */
package unnamed;

import javax.microedition.lcdui.CommandListener;

final class LoadMapTask extends BackgroundTask2
{
	private final MapDescriptorBase map;
	final MapListScreen owner;

	/**
	 * First int taken from the license id, shown as the number in the license question.
	 */
	private int licenseNumber;

	private CommandListener licenseListener;

	LoadMapTask(MapListScreen owner, MapDescriptorBase map)
	{
		this.owner = owner;
		this.map = map;
	}

	public final void execute()
	{
		StringBuffer buf = new StringBuffer();
		
		// Runs before the 3D checks; buf collects the details that go into the generic failure
		// message.
		int status = map.checkEncryption(buf);

		// Reset on each run, so finish only asks for a license when this run found one missing.
		licenseListener = null;

		if (map instanceof MapAtlas && (((MapAtlas) map).type & 0x10) != 0)
		{
			// As an error, so finish shows it after leaving the list (an alert shown here would be
			// replaced by finish's goBack).
			error = new Exception("3D Karten bitte unter den 3D mit dem Hot-Menu öffen.");
			return;
		}

		if ((map.flags & 0x10) != 0)
		{
			// A single 3D map, which navigateInternal refuses with this text: shown the same way.
			error = new Exception("3D Karten könne nicht direkt geöffnet werden.");
			return;
		}

		// Status 2 means no license yet: finish asks whether to request one by SMS, so an SMS
		// handler must exist now.
		if (status == 2)
		{
			SmsHandler sms = SmsHandler.getInstance();

			if (sms == null)
			{
				error = new Exception("0129 Kein verfügbarer NMS Server!\nBitte unter \"Einstellungen\" => \"Kommunikation\" => \"NMS verwenden\" " +
						"auf \"ein\" setzen!");

				return;
			}

			MapDescriptor license = map.asMapDescriptor();

			byte[] licenseId = license.getMapInfo().licenseId;

			if (licenseId == null)
			{
				error = new Exception("Empty licenseid is not allowed here!");

				return;
			}

			int arr[] = PluginBase.toIntArray(license.getMapInfo().licenseId);

			// The first int from toIntArray, for example 42, appears in the question as "Nr.42".
			licenseNumber = arr[0];

			licenseListener = new LicenseRequestListener(this, license);

			return;
		}

		if (status == 3)
		{
			error = new Exception("0125 Deine Lizenz für ape@map ist abgelaufen, bitte hole dir eine neue version von www.mapvendor.example!");

			return;
		}

		if (status != 0)
		{
			error = new Exception("0002 Öffnen der Karte \"@\" fehlgeschlagen!\n" + buf.toString() + "," + map.nickName);

			return;
		}

		// Only status 0 reaches here. An atlas first picks its map at the filter location, and
		// type bit 4 switches content off before opening.
		if (map instanceof MapAtlas)
		{
			MapAtlas mapInfo = (MapAtlas) map;

			mapInfo.selectMapAt(owner.filter);

			if ((mapInfo.type & 4) != 0)
			{
				ContentManager.getInstance().setActive(false);
			}
		}

		owner.openMap(map);
	}

	public final void finish()
	{
		if (error == null)
		{
			if (licenseListener != null)
			{
				String msg = "0132 Du hast noch keine Lizenz für \"@\" (Nr.@)!\n\nUm eine Lizenz zu erhalten musst du eine Lizenz anfordern (via SMS).\nLizenz jetzt anfordern?";
				String args[] = { map.nickName, "" + licenseNumber };

				// The @ marks are filled in order: the map nickname, then the license number.
				msg = PathUtil.interleave(msg, args);

				// The list stays shown; the listener's answer decides whether to leave it.
				Dialogs.showYesNo("Info", msg, licenseListener);
			}
			else
			{
				owner.goBack();
			}
		}
		else
		{
			owner.goBack();

			Log.logAndShowException("Karten konnte nicht geöffnet werden", error);
		}
	}

	static MapListScreen getOwner(LoadMapTask task)
	{
		return task.owner;
	}

}
