/*
 * Routes commands on its screen. EXIT-type commands ask the navigation context to exit, and every
 * other command shows the browser's start dialog with the flags true and false, the reverse of the
 * back listener.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import fendelor.apps.navBrowser.NavBrowser;

public final class NavigateCommandListener implements CommandListener {

    private final NavBrowser browser;


    public NavigateCommandListener(final NavBrowser browser) {
        this.browser = browser;
    }


    @Override
    public final void commandAction(final Command c, final Displayable d) {
        if (c.getCommandType() == Command.EXIT) {
            AppContext.navContext.requestExit(false);
        }
        else {
            this.browser.showStartDialog(true, false);
        }
    }
}
