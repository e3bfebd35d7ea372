/*
 * Handles every command on a modal window: it hides the window when closeOnCommand is set, then
 * wakes the threads waiting on the owner. Only the second constructor argument becomes the owner.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class WindowCommandListener
  implements CommandListener
{
  private ModalWindow owner = null;

  public WindowCommandListener(ModalWindow paramModalWindow1, ModalWindow paramModalWindow2)
  {
    this.owner = paramModalWindow2;
  }

  public final void commandAction(Command paramCommand, Displayable paramDisplayable)
  {
    if (this.owner.closeOnCommand)
      this.owner.hide();
    synchronized (this.owner) {
      this.owner.notifyAll();
    }
  }
}
