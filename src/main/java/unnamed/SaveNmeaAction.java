/*
 * Background task that turns NMEA logging to nmea.txt in the application path on when the boolean
 * property named by path is true, and off otherwise.
 */
package unnamed;

import fendelor.apps.navBrowser.NavBrowser;

final class SaveNmeaAction extends BackgroundTask {

  private final String path;

  SaveNmeaAction(StringMessageSender state, String path) {
    this.path = path;
  }

  public final void execute() {
    if(PropertyManager.getInstance().getPropertyBoolean(path))
      Log.setNmeaLogFile(NavBrowser.getPaths().getAppPath() + "nmea.txt");
    else
      Log.setNmeaLogFile(null);
  }

}
