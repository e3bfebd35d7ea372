/*
 * Setting listener that starts an NmeaRecordingTask for the changed key; the host argument is not
 * kept.
 */
package unnamed;

import fendelor.apps.navBrowser.NavBrowser;

public class NmeaRecorderStarter implements SettingListener
{
	public NmeaRecorderStarter(final NavBrowser host)
	{}

	public final void onSettingChanged(final String key)
	{
		new NmeaRecordingTask(this, key).start();
	}

	public NmeaRecorderStarter()
	{}
}
