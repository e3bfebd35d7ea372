/*
 * Reloads the address book in the background. In finish it sets the property named by url to
 * "false" and, when a PropertyViewer is the current screen, opens its group 32.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;

import fendelor.apps.navBrowser.NavBrowser;

public final class PimSaveTask extends BackgroundTask2 {

    private final String url;


    public PimSaveTask(final NavBrowser owner, final String url) {
        this.url = url;
    }


    public final void execute() {
        NmsMessage.loadAddressBook(true);
    }


    public final void finish() {
        try {
            PropertyManager.getInstance().setProperty(this.url, "false");
        } catch (Exception e) {
            this.error = e;
        }
        if (this.error == null) {
            final ScreenManager scm = GuiMaster.getDisplayHolder();
            final Displayable displayable = scm.currentScreen;
            if (displayable instanceof PropertyViewer) {
                ((PropertyViewer) displayable).openGroup(32);
            }
        } else {
            Log.logAndShowException("PIM Error!", this.error);
        }
    }
}
