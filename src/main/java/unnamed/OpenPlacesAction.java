/*
 * Runs in the background and asks the PropertyViewer instance to open group 0xFFFFFFFF.
 */
package unnamed;

import fendelor.apps.navBrowser.NavBrowser;

public final class OpenPlacesAction extends BackgroundTask {
  public OpenPlacesAction(NavBrowser browser, String title) {
    super(title);
  }

  public final void execute() {
    PropertyViewer.getInstance().openGroup(0xFFFFFFFF);
  }
}
