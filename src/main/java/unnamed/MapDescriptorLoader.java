/*
 * Background task started by NetMapPromptListener that loads all map descriptors. When it
 * finishes, it clears the loading ticker and either returns to a screen or hands the loaded maps
 * to the listener's callback. Any load errors are gathered into one exception and shown instead.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;

final class MapDescriptorLoader extends BackgroundTask {
	private MapDescriptorBase[] maps;
	private final Displayable screen;
	private final NetMapPromptListener owner;

	MapDescriptorLoader(NetMapPromptListener owner, Displayable screen) {
		this.owner = owner;
		this.screen = screen;
		this.maps = null;
	}

	public final void execute() throws Exception {
		StringBuffer errors = new StringBuffer();
		this.maps = MapAtlas.loadAll(39, errors);
		// Any text appended to errors becomes the task's error, which makes finish show it rather
		// than use the maps.
		if (errors.length() > 0) {
			this.error = new Exception(
					"Fehlerhafte(r) Mapdescriptor(en) gefunden! "
							+ errors.toString());
		}

	}

	public final void finish() {
		if (this.screen != null) {
			this.screen.setTicker(null);
		}

		if (this.error == null) {
			// When offline, the maps are not handed on; the prompt's screen is restored, or the
			// app's current screen if none was given.
			if (!NetMapPromptListener.isOnline(this.owner)) {
				if (NetMapPromptListener.getScreen(this.owner) != null) {
					GuiMaster.getDisplayHolder().setScreen(
							NetMapPromptListener.getScreen(this.owner));
				} else {
					GuiMaster.getDisplayHolder().setScreen(
							GuiMaster.getInstance().currentScreen);
				}
			} else if (NetMapPromptListener.isOnline(this.owner)
					&& this.maps != null && this.maps.length > 0
					&& NetMapPromptListener.getCallback(this.owner) != null) {
				NetMapPromptListener.getCallback(this.owner)
						.invoke(this.maps);
			}
		} else {
			Log.logAndShowException("Verbindungsfehler", this.error);
		}

	}
}
