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

    /**
     * Goes back on the map canvas only if the busy flag could be taken. The map canvas is shown
     * either way.
     */
    public final void onBackPressed()
  {
      if (NmsStore.takeBusy())
          NavBrowser.getMapCanvas(browser).goBack();

      DisplayManager.getDisplayCanvas().show(NavBrowser.getMapCanvas(browser));
  }

    public final void onEntrySelected(NmsMessage nmsEntry)
  {
    // A single-point route is replaced by a one-point track whose point carries the subject and
    // message as attributes.
    NavBrowser.setPendingLayer(browser, nmsEntry.getRoute());
    if   (NavBrowser.getPendingLayer(browser).isTrivial())
    {
      NavBrowser.setPendingLayer(browser, new Track(NavBrowser.getPendingLayer(browser).getPoint(0)));
      TrackPoint point=NavBrowser.getPendingLayer(browser).getPoint(0);
      EscapedStringList wps=new EscapedStringList(nmsEntry.getSubject()+":\n"+nmsEntry.getMessage());
      point.note=new PointNote(wps.getLine(0));
    }
    MainCanvas mapCanvas=NavBrowser.getMapCanvas(browser);
      mapCanvas.showLayer(NavBrowser.getPendingLayer(browser), false, false);
  }

    /**
     * Uses the global browser instance, not the one this view holds.
     */
    public final boolean matchRoute(MapDescriptorBase curRoute, Coordinate2 curPoint)
    {
        return NavBrowser.openMapWithLocation(NavBrowser.getInstance(), curRoute, curPoint, true);
  }

    public final MapDescriptorBase getRoute()
    {
      MainCanvas mapCanvas=NavBrowser.getMapCanvas(browser);
        return mapCanvas.currentMap;
    }
}
