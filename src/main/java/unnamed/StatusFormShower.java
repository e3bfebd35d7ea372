/*
 * Shows a status form with a cancel command and one empty StringItem and stores that item in the
 * StatusText, so later setText calls update it.
 */
package unnamed;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.Ticker;

final class StatusFormShower implements Runnable
{
	StatusFormShower (StatusText status, String title, CommandListener commandListener, String tickerText)
	{
		this.status = status;
		this.title = title;
		this.listener = commandListener;
		this.tickerText = tickerText;
	}
	
  public final void run()
	{
		if (GuiMaster.getDisplayHolder() != null)
		{
			final Form form = new Form("");
			form.setTicker(null);
			form.addCommand(Dialogs.cancelCommand);
			status.textItem = new StringItem (title, "");
			form.append (status.textItem);
		  if (listener != null)
				form.setCommandListener(listener);
			GuiMaster.getDisplayHolder().setScreen(form);
			// The ticker is attached only after the form is shown; AcknowledgeListener removes it
			// again when any command fires.
			form.setTicker(new Ticker (tickerText));
		}
	}
	
	private final StatusText status;
	private final String title;
	private final CommandListener listener;
	private final String tickerText;
}
