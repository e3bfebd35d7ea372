package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import fendelor.apps.navBrowser.NavBrowser;

/**
 * Callback of the storage-root list that NavBrowser.selectStorage shows. A chosen root gets the
 * application directory "navbr/" (or keeps the one it already holds), which becomes the app path;
 * Back leaves the choice to initAppDirectory. Either way selectStorage then goes on.
 */
public final class StorageRootListener implements CommandListener {

    private final NavBrowser browser;
    private final StorageRoot[] roots;

    public StorageRootListener(NavBrowser browser, StorageRoot[] roots) {
        this.browser = browser;
        this.roots = roots;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == List.SELECT_COMMAND) {
            StorageRoot root = roots[((List) displayable).getSelectedIndex()];
            String appPath = root.appPath != null ? root.appPath : PathUtil.ensureTrailingSlash(root.path) + "navbr/";
            try {
                AppDirectory.createDirectory2(appPath, true, false);
                AppDirectory.getInstance().setAppPath(appPath);
            } catch (Exception e) {
                // The path stays unset, so initAppDirectory picks a root itself.
                Log.logException("0105 Could not create application directory " + appPath, e);
            }
        }
        // The resolver exists now, so selectStorage does not show this list again.
        browser.selectStorage(false, false);
    }
}
