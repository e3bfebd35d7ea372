/*
 * Connects a message screen to a NavBrowser: going back returns to the map, choosing a message
 * makes its route the current track, and route lookups use the current map view.
 */
package unnamed;

import fendelor.apps.navBrowser.NavBrowser;

public final class BrowserCallbacks
extends NmsScreen
{

  private final NavBrowser browser;

  /**
   * @param browser2 the browser this view is attached to
   */
  public BrowserCallbacks(NavBrowser browser2)
  {
      super();
    browser=browser2;
  }

    public final void onBackPressed()
  {
      // The message menu is set up again only when NmsStore.takeBusy() returns true.
      if (NmsStore.takeBusy())
          NavBrowser.getMapController(browser).setupNmsMenu();

      browser.showMap();
  }

    public final void onEntrySelected(NmsMessage nmsEntry)
  {
    Track layer=nmsEntry.getRoute();
    // A trivial route becomes a one-point track at its first point, whose note is the first line
    // of the subject and message joined.
    if   (layer.isTrivial())
    {
      layer=new Track(layer.getPoint(0));
      TrackPoint point=layer.getPoint(0);
      EscapedStringList wps=new EscapedStringList(nmsEntry.getSubject()+":\n"+nmsEntry.getMessage());
      point.note=new PointNote(wps.getLine(0));
    }
      browser.setCurrentTrack(layer);
  }

    public final boolean matchRoute(MapDescriptorBase curRoute, Coordinate curPoint)
    {
        return NavBrowser.openMapAt(NavBrowser.getInstance(), curRoute, curPoint, false, true);
  }

    public final MapDescriptorBase getRoute()
    {
      RouteScreenView view=NavBrowser.getCurrentMapViewOf(browser);
        return view == null ? null : view.getWaypoints();
    }
}
