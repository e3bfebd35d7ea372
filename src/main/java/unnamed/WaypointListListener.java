/*
 * Handles the choice of a storage root from a list. Back exits; any other command moves the
 * selected root to index 0 of the shared array. It then either offers to move an existing app
 * directory to the chosen root or shows the start dialog. The array is changed in place, so the
 * caller's array sees the new order.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import fendelor.apps.navBrowser.NavBrowser;

public final class WaypointListListener implements CommandListener {

    private final StorageRoot[] waypointListRoots;
    private final NavBrowser browser;


    public WaypointListListener(final NavBrowser browser, final StorageRoot[] waypointListRoots) {
        this.browser = browser;
        this.waypointListRoots = waypointListRoots;
    }


    @Override
    public final void commandAction(final Command c, final Displayable d) {
        if (c == GuiMaster.backCommand) {
            AppContext.navContext.requestExit(false);
        }
        else {
            final List list = (List) d;
            final int selected = list.getSelectedIndex();
            // Swapping puts the selection first, so selecting 2 in [A, B, C] gives [C, B, A].
            // Index 0, or -1 when nothing is selected, leaves the order unchanged.
            if (selected >= 0 && selected < this.waypointListRoots.length && selected != 0) {
                final StorageRoot first = this.waypointListRoots[0];
                this.waypointListRoots[0] = this.waypointListRoots[selected];
                this.waypointListRoots[selected] = first;
            }
            // When the chosen root has no appPath, the first other root with an appPath longer
            // than one character triggers the directory change dialog for the chosen root's
            // "navbr/" folder.
            if (this.waypointListRoots[0].appPath == null) {
                for (int i = 1; i < this.waypointListRoots.length; i++) {
                    if (this.waypointListRoots[i].appPath != null && this.waypointListRoots[i].appPath.length() > 1) {
                        final String dbStr = this.waypointListRoots[0].path + "navbr/";
                        final String appPath = this.waypointListRoots[i].appPath;
                        NavBrowser.confirmDirectoryChange(this.browser, appPath, dbStr);
                        // The dialog offering to move the old app directory there replaces the
                        // start dialog.
                        return;
                    }
                }
            }
            this.browser.showStartDialog(false, false);
        }
    }
}
