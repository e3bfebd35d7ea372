/*
 * Fills an implicit List with the given strings, each with the same icon, adds
 * GuiMaster.backCommand and shows the list, or does nothing without a display holder.
 */
package unnamed;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

final class ListShower implements Runnable
{
	ListShower (String title, String[] choices, Image icon,  CommandListener listener)
	{
		this.title = title;
		this.choices = choices;
		this.icon = icon;
		this.listener = listener;
	}
	
  public final void run()
	{
		if (GuiMaster.getDisplayHolder() != null)
		{
		  // An IMPLICIT list reports a selection to the command listener as List.SELECT_COMMAND.
		  final List list = new List (title, List.IMPLICIT);
		  list.addCommand(GuiMaster.backCommand); 
		  for (int i=0; i< choices.length; i++)
        list.append(choices[i], icon);
		  if (listener != null)
        list.setCommandListener(listener);
			GuiMaster.getDisplayHolder().setScreen(list);
		}
	}
	
	private final String title, choices[];
	private final Image icon;
	private final CommandListener listener;
}
