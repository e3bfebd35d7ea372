/*
 * Reloads the browser's last map for any list value; both the value and its index are ignored.
 */
package unnamed;

import fendelor.apps.navBrowser.NavBrowser;

public final class BrowserCloseAction extends ItemList
{
  private final NavBrowser browser;

  public BrowserCloseAction(NavBrowser browser2)
  {
    browser=browser2;
  }

    public final void onValue(Object obj, int i)
  {
    NavBrowser.reloadLastMap(browser);
  }

}
