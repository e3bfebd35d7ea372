/*
 * Background task that restarts GPS for a browser, turns on map tracking and sets the position
 * icon to state 2. Any exception skips the remaining steps, stores gps connected as false and
 * shows an error dialog.
 */
package unnamed;

import fendelor.apps.navBrowser.NavBrowser;

public final class GpsReconnectTask2 extends BackgroundTask2
{
	private final NavBrowser browser;

	public GpsReconnectTask2(final NavBrowser browser)
	{
		this.browser = browser;
	}

	public final void execute()
	{
		try
		{
			NavBrowser.getGpsManagerOf(browser).start(1);
			NavBrowser.getMapController(browser).currentMap.setTracking(true);
			MapGuiLayer.positionIcon.setState(2);
		}
		catch (Exception e)
		{
			try
			{
				PropertyManager.getInstance().setProperty("gps connected", "false");
			}
			catch (Exception e1)
			{
			}
			Dialogs.showInfo("Fehler", "GPS Verbinden fehlgeschlagen");
			Log.logException("reconnect to GPS failed!", e);
		}
	}
}
