/*
 * Handles any command on a status form by setting the shared StatusText's acknowledged flag and
 * removing the screen's ticker.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class AcknowledgeListener implements CommandListener
{
	AcknowledgeListener (StatusText status)
	{
		this.status = status;
	}
	
	public final void commandAction (Command c, Displayable s)
	{
		status.acknowledged= true;
		s.setTicker(null);
	}
	
  private final StatusText status;
}
