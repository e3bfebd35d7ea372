/*
 * Handles the license-id entry screen. It remembers the screen shown when it was created and
 * returns to it on any command. Only the next command first reads the text field and asks
 * LicenseManager to request a license for that id.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

final class LicenseInputListener implements CommandListener {
  private final TextField input;
  private Displayable returnScreen;

  LicenseInputListener(final LicenseManager manager, final TextField input) {
    this.input = input;
    final ScreenManager screens;
    this.returnScreen = (screens = GuiMaster.getDisplayHolder()).currentScreen;
  }

  public final void commandAction(final Command command, final Displayable displayable) {
    if (command == Dialogs.nextCommand) {
      final String id;
      System.out.println((new StringBuffer()).append("Choosen!: ").append((id = this.input.getString())).toString());
      LicenseManager.getInstance().requestLicenseForId(id);
    }

    GuiMaster.getDisplayHolder().setScreen(this.returnScreen);
  }
}
