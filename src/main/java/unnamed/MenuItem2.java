/*
 * Menu entry that holds a label and an icon. Every constructor goes through init, which stores
 * only those two values, and toString returns the label so the item is shown by its text.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public final class MenuItem2 {

	public MenuItem2 (String label, Image icon)
	{
		init(label,icon, "", -1, null, -1, false);
	}

	public MenuItem2 (String label, Image icon, String description)
	{
		init(label,icon,description,-1,null,-1,false);
	}

	public MenuItem2 (String label, Image icon, String description, int sound)
	{
		init(label,icon,description,sound,null,-1,false);
	}

	public MenuItem2 (String label, Image icon, String description, int sound, boolean enabled)
	{
		init(label,icon,description,-1,null,-1,true);
	}

	private void init (String label, Image icon, String description, int sound,
			Image actIcon, int actAction, boolean enabled)
	{
		this.label = label;
		this.icon = icon;
	}

	public final String toString ()
	{
		return label;
	}

	public String label;

	public Image icon;

	/**
	 * No constructor sets this, so it stays null until it is assigned from outside.
	 */
	public Command[] commands;

}
