/*
 * Background task that reads the changed key as a boolean property. True sends the NMEA log to
 * nmea.txt under the current browser's app path, and false turns logging off with null.
 */
package unnamed;

import fendelor.apps.navBrowser.NavBrowser;

final class NmeaRecordingTask extends BackgroundTask
{
	private final String filename;

	NmeaRecordingTask(final NmeaRecorderStarter host, final String filename)
	{
		this.filename = filename;
	}

	public final void execute()
	{
		final boolean lRecord = PropertyManager.getInstance().getPropertyBoolean(filename);
		if (lRecord)
		{
			Log.setNmeaLogFile(new StringBuffer().append(NavBrowser.getStorageOf(NavBrowser.instance).getAppPath()).append("nmea.txt")
					.toString());
		}
		else
		{
			Log.setNmeaLogFile(null);
		}
	}
}
