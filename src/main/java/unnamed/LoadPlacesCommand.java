/*
 * Runs in the background to offer the stored place data. If a LocationSearchForm instance already
 * exists, that form is shown again. Otherwise the "db" folder under the application path is
 * listed. When the folder has entries, they are shown in a NavBrowserList; when it is missing or
 * empty, an info alert is shown.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

import fendelor.apps.navBrowser.NavBrowser;

public final class LoadPlacesCommand extends BackgroundTask {
  final NavBrowser browser;

  public LoadPlacesCommand(NavBrowser browser, String title) {
    super(title);
    this.browser = browser;
  }

  public final void execute() throws IOException {
    LocationSearchForm searchForm;
    if ((searchForm = LocationSearchForm.getInstance()) == null) {
      String path;
      FileConnection connection = (FileConnection)Connector
          .open(path = NavBrowser.getPaths().getAppPath() + "db");
      try {
      Enumeration files = null;
      if (connection.exists()) {
        files = connection.list();
      }

      // files stays null when the folder does not exist, and an empty listing is treated the same
      // way.
      if (files == null || !files.hasMoreElements()) {
        String message = "Keine Ortsdaten vorhanden!";
        String title = "Info";
        // Without a display canvas no alert is raised, and the task ends silently.
        if (DisplayManager.getDisplayCanvas() != null) {
          Alert alert = new Alert(title, message, null, AlertType.INFO);
          Screens screens;
          // After the alert closes, the screen that was current before comes back.
          DisplayManager.getDisplayCanvas().setAlert(alert, (screens = DisplayManager.getDisplayCanvas()).current);
        }

      } else {
        NavBrowserList list;
        (list = new NavBrowserList(this, path, files)).show();
      }
      } finally {
        // Closed on both branches and also on exceptions.
        connection.close();
      }
    } else {
      searchForm.show();
    }
  }
}
