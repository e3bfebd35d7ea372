/*
 * Background task that builds a BrowserHandler for this task and the shared browser, then
 * refreshes it.
 */
package unnamed;

import fendelor.apps.navBrowser.NavBrowser;

public final class RouteCommand extends BackgroundTask
{

  final NavBrowser browser;

  public RouteCommand(NavBrowser browser2, String s)
  {
    super(s);
    browser=browser2;
  }

    public final void execute()
  {
      BrowserHandler form=new BrowserHandler(this, NavBrowser.getInstance());
    form.refresh();
  }

}
