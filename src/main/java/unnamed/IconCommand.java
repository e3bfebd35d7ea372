package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

/**
 * Command where icon can be attached.
 * 
 */
public final class IconCommand extends Command
{
	/**
	 * Image attached to this command.
	 */
	Image icon;
	
	/**
	 * Holds an icon beside the label. Callers read the icon field directly.
	 */
	public IconCommand(String label, int commandType, int priority, Image icone)
	{
		super(label, commandType, priority);
		icon = icone;
	}
}
