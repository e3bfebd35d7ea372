/*
 * Handles a two-entry list choice. Index 0 builds a new track whose single point is the current
 * map view's location and makes it current, index 1 refreshes the map, and any other index does
 * nothing.
 */
package unnamed;

import fendelor.apps.navBrowser.NavBrowser;

public final class DestinationCommand extends ItemList
{
  private final NavBrowser browser;

  public DestinationCommand(NavBrowser browser2)
  {
    browser=browser2;
  }

    public final void onValue(Object obj, int i)
  {
    if   (i==0)
    {
        RouteScreenView mapView=NavBrowser.getCurrentMapViewOf(browser);
        if(mapView!=null)
        {
          Track track;
          (track=new Track(false,null)).addPoint(mapView.getLocation(),"Zielpunkt");
          browser.setCurrentTrack(track);
        }
    }
    else if   (i==1)
    {
      NavBrowser.getMapController(browser).refreshMap();
    }
}

}
