package unnamed;

import fendelor.apps.navBrowser.NavBrowser;

public final class BrowserNavigation
extends MainCanvas
{
  private final NavBrowser browser;

  public BrowserNavigation(NavBrowser browser2)
  {
      super();
    browser=browser2;
  }

    /**
     * Drops the shown track (the browser's current track, once BrowserCallbacks' pending layer).
     */
    public final void execute()
  {
    browser.clearDestination();
  }

}
