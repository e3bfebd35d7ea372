/*
 * Background task that shows the current GPS list screen, or creates a BrowserActionHandler for
 * this task and the shared browser when no screen is current.
 */
package unnamed;

import fendelor.apps.navBrowser.NavBrowser;

public final class NavigationCommand extends BackgroundTask
{

    final NavBrowser browser;

  public NavigationCommand(NavBrowser browser2, String s)
  {
    super(s);
    browser=browser2;
  }

    public final void execute()
  {
    GpsListScreen form=GpsListScreen.getCurrent();
    if   (form==null)
    {
        form=new BrowserActionHandler(this, NavBrowser.getInstance());
    }
    form.show();
  }

}
