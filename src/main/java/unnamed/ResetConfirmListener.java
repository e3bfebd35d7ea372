/*
 * Receives the answer of the reset dialog. Yes runs a RemovePropertyTask on the TaskExecutor; any
 * other command returns to the viewer. It holds the property name, the store and the viewers, and
 * its static accessors let the task read them.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Handles the answer to the question whether a property should be reset.
 */
final class ResetConfirmListener implements CommandListener {
	private final PropertyViewer viewer;
	private final String name;
	private final PropertyManager preferences;
	private final PropertyViewer returnScreen;

	ResetConfirmListener(PropertyViewer viewer, String name, PropertyManager preferences, PropertyViewer returnScreen) {
		this.viewer = viewer;
		this.name = name;
		this.preferences = preferences;
		this.returnScreen = returnScreen;
	}

	public final void commandAction(Command c, Displayable item) {
		// Only Dialogs.yesCommand, matched by identity, counts as yes; every other command is
		// treated as cancel.
		if (c == Dialogs.yesCommand) {
			TaskExecutor.execute(new RemovePropertyTask(this));
		} else {
			// The return screen is the settings list itself, not the group form the reset started
			// from.
			GuiMaster.getDisplayHolder().setScreen(returnScreen);
		}
	}

	static String getName(ResetConfirmListener resetConfirmListener) {
		return resetConfirmListener.name;
	}

	static PropertyViewer getViewer(ResetConfirmListener resetConfirmListener) {
		return resetConfirmListener.viewer;
	}

	static PropertyManager getPreferences(ResetConfirmListener resetConfirmListener) {
		return resetConfirmListener.preferences;
	}

	static PropertyViewer getReturnScreen(ResetConfirmListener resetConfirmListener) {
		return resetConfirmListener.returnScreen;
	}
}
