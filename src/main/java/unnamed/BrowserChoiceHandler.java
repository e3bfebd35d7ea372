/*
 * Forwards every chosen list value to the browser as a command and ignores the list type.
 */
package unnamed;

import fendelor.apps.navBrowser.NavBrowser;

public final class BrowserChoiceHandler extends ItemList
{
  private final NavBrowser browser;

  public BrowserChoiceHandler(NavBrowser browser2)
  {
    browser=browser2;
  }

    public final void onValue(Object itemKey, int listType)
    {
        browser.onCommand(itemKey);
    }
}
