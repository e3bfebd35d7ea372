/*
 * Handles the command of a choice form shown before a background task: the picked option either
 * runs the task after restoring the screen captured at construction, or starts a license request
 * instead. Any other command only restores that screen.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;

final class ChoiceConfirmListener implements CommandListener {
  private BackgroundTask task;
  private Displayable screen;
  
  ChoiceConfirmListener(BackgroundTask aTask) {
    task = aTask;
    screen = GuiMaster.getDisplayHolder().currentScreen;
  }
  
  public final void commandAction(Command cmd, Displayable disp) {
    if (cmd == Dialogs.nextCommand) {
      Form form = (Form) disp;
      Item item;
      int choice = 0;
      int size = form.size();
      // Each choice group overwrites choice, so the last one in the form wins; a form without one
      // leaves 0 and the task runs.
      for (int i = 0; i < size; i++) {
        item = form.get(i);
        if (item instanceof ChoiceGroup) {
          choice = ((ChoiceGroup) item).getSelectedIndex();
        }
      }

      if (choice != 1) {
        GuiMaster.getDisplayHolder().setScreen(screen);
        TaskExecutor.execute(task);
      } else {
        disp.removeCommand(Dialogs.nextCommand);
        LicenseManager.getInstance().requestLicense(LicenseManager.contentKeyB);
      }
    } else {
      GuiMaster.getDisplayHolder().setScreen(screen);
    }
  }
}
