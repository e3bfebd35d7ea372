/*
 * Records the command a dialog receives as that dialog's result, hides the dialog when it is
 * dismissable, then wakes the threads waiting on the dialog's monitor.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class CommandWaiter implements CommandListener {
	
	private DialogScreen owner = null;
	
	public CommandWaiter(final DialogScreen object, final DialogScreen owner) {
		this.owner = owner;
	}
	
	public final void commandAction(final Command cmd, final Displayable disp) {
		owner.result = cmd;
		if(owner.dismissable)
			owner.hide();
		// The result is set before notifyAll, so a woken waiter reads the command.
		synchronized(owner) {
			owner.notifyAll();
		}
	}
}
