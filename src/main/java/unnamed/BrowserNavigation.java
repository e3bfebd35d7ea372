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
     * Drops the pending layer that BrowserCallbacks sets when an entry is selected.
     */
    public final void execute()
  {
    browser.clearPendingLayer();
  }

}
