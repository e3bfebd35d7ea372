/*
 * Splash-screen task that finishes a browser connection: work clears the connecting flag and makes
 * currentBrowser the global instance. It opens the startup menu only when browser passes its
 * capability check, and always lays out browser.
 */
package unnamed;

import fendelor.apps.navBrowser.NavBrowser;

public final class BrowserConnectTask extends SplashScreen
{
	private final NavBrowser browser;
	private final NavBrowser currentBrowser;

	public BrowserConnectTask(final NavBrowser browser, final String method, final String location, final NavBrowser currentBrowser)
	{
		super(null, location);
		this.browser = browser;
		this.currentBrowser = currentBrowser;
	}

	public final void work()
	{
		NavBrowser.setConnecting(false);
		NavBrowser.instance = currentBrowser;
		AppContext.setBrowser(currentBrowser);
		if (browser.checkCapabilities())
		{
			try
			{
				// An interrupt during the 50 ms pause is only printed, and the menu still opens.
				Thread.sleep(50L);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			NavBrowser.startupMenu(browser);
		}
		NavBrowser.initLayout(browser, false);
	}
}
