/*
 * Routes alert commands: the shared exit command asks the application context to exit, passing the
 * stored flag, and any other command switches back to the stored screen if one was given.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class AlertListener implements CommandListener {
    AlertListener(boolean exitOnClose, Displayable returnScreen)
    {
      this.exitOnClose = exitOnClose;
      this.returnScreen = returnScreen; 
    }

    public final void commandAction (Command c, Displayable s)
    {
        // Compared by identity, so only the static Dialogs.exitCommand instance takes this branch.
        if (c == Dialogs.exitCommand) {
          AppContext.instance.requestExit(exitOnClose);
        } else if (returnScreen != null)
        {
          GuiMaster.getDisplayHolder().setScreen(returnScreen);
        }
    }

    private final boolean exitOnClose;
    private final Displayable returnScreen;
  }
