/*
 * Builds a Form on the UI thread from a title, items and optional commands and listeners, then
 * shows it through the display holder. Without a commands array the form gets
 * GuiMaster.backCommand. Nothing happens when there is no display holder.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

final class FormShower implements Runnable
{
	FormShower (String title,  Command[] commands, CommandListener commandListener,
	                                  ItemStateListener itemStateListener, Item[] items)
	{
		this.title = title;
		this.commands = commands;
		this.commandListener = commandListener;
		this.itemStateListener = itemStateListener;
		this.items = items;
	}
	
  public final void run()
	{
		if (GuiMaster.getDisplayHolder() != null)
		{
			final Form form = new Form(title);
			// A non-null but empty array leaves the form without any command.
			if (commands != null)
			{
		    for (int i=0; i< commands.length; i++)
		      form.addCommand(commands[i]);
			}
      else
      {
        form.addCommand(GuiMaster.backCommand);
      }
      if (commandListener != null)
			{
        form.setCommandListener(commandListener);
			}

      if (itemStateListener != null)
			{
        form.setItemStateListener(itemStateListener);
			}
      
		  // items must not be null; they are appended in array order, which sets their order on
		  // screen.
		  for (int i=0; i< items.length; i++)
		    form.append (items[i]);
		  
			GuiMaster.getDisplayHolder().setScreen(form);
		}
	}
	
	private final String title;
	private final Command[] commands;
	private final CommandListener commandListener;
	private final ItemStateListener itemStateListener;
	private final Item[] items;

}
