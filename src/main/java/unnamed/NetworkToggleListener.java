/*
 * Opens a new tour search form based on the chosen network command: the one labelled "Mit Netz"
 * deactivates the content manager and builds the form in mode 1, and any other activates it and
 * uses mode 2.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class NetworkToggleListener implements CommandListener {
  public final void commandAction(Command command, Displayable displayable) {
    if (command.getLabel().equals("Mit Netz")) {
      ContentManager.getInstance().setActive(false);
      GuiMaster.getDisplayHolder().setScreen(new SearchForm2(1));
    } else {
      ContentManager.getInstance().setActive(true);
      GuiMaster.getDisplayHolder().setScreen(new SearchForm2(2));
    }
  }
}
