/*
 * Handles the answer to the preload prompt shown by MapLoadTask2. It restores the screen captured
 * at construction. On yes it starts a MapPreloader for the task's map set and tour; otherwise it
 * records the tour's hash so tryStartPreload skips that tour.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class MapLoadPromptListener implements CommandListener {
	private final MapLoadTask2 owner;
	private Displayable screen;

	MapLoadPromptListener(MapLoadTask2 owner) {
		this.owner = owner;
		ScreenManager holder;
		this.screen = (holder = GuiMaster.getDisplayHolder()).currentScreen;
	}

	public final void commandAction(Command command, Displayable displayable) {
		GuiMaster.getDisplayHolder().setScreen(this.screen);
		if (command == Dialogs.yesCommand) {
			TaskExecutor.execute(
					new MapPreloader(MapLoadTask2.getMapSet(this.owner),
							MapLoadTask2.getTour(this.owner)), 124);
		} else {
			MapPreloader.setLastTourHash(MapLoadTask2.getTour(this.owner)
					.hashCode());
		}

	}
}
