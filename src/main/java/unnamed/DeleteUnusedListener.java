/*
 * Handles the answer to the question about deleting unused online maps. It returns to the list,
 * then starts a full reload with groups, and cleans map directories only when the answer is Yes.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class DeleteUnusedListener implements CommandListener
{
	private final MapListScreen owner;

	DeleteUnusedListener(MapListScreen owner)
	{
		this.owner = owner;
	}

	public final void commandAction(Command cmd, Displayable arg1)
	{
		GuiMaster.getDisplayHolder().showScreen(MapListScreen.getSelf(owner));
		
		if (cmd == Dialogs.yesCommand)
		{
			MapListScreen.loadMapsAll(owner, true, true, true, true);
		}
		else
		{
			MapListScreen.loadMapsAll(owner, true, true, true, false);
		}
	}
}
