/*
 * Answers the net-map download prompt. On yes it shows a loading ticker and starts a
 * MapDescriptorLoader, which reads the online flag, screen and callback back through the static
 * accessors. Any other command returns to the app's current screen.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Ticker;

final class NetMapPromptListener implements CommandListener {
	private final boolean online;
	private final Displayable screen;
	private final Callback callback;

	 NetMapPromptListener(boolean online, Displayable screen, Callback callback) {
		this.online = online;
		this.screen = screen;
		this.callback = callback;
	}

	public final void commandAction(Command command, Displayable screen) {
		if (command == Dialogs.yesCommand) {
			Ticker ticker = new Ticker("Lade Netzkarten...");
			// This is the screen from the command event, not the field, and the loader gets it
			// too. It is null when showMapDownloadPrompt answers directly, so no ticker is shown
			// then.
			if (screen != null) {
				screen.setTicker(ticker);
			}

			TaskExecutor.execute(new MapDescriptorLoader(this, screen), 124);
		} else {
			GuiMaster.getDisplayHolder().setScreen(
					GuiMaster.getInstance().currentScreen);
		}

	}

	static boolean isOnline(NetMapPromptListener listener) {
		return listener.online;
	}

	static Displayable getScreen(NetMapPromptListener listener) {
		return listener.screen;
	}

	static Callback getCallback(NetMapPromptListener listener) {
		return listener.callback;
	}
}
