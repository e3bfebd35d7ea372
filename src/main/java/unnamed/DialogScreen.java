/*
 * Wraps a Displayable as a modal dialog. show() remembers the screen it replaces and makes the
 * wrapped screen current. hide() puts the remembered screen back and wakes any thread blocked in
 * showAndWait(). That thread then turns the Command in result into an int through indexOf().
 * result is cleared on each show, and showAndWait reports whatever it holds once the screen stops
 * being current.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

final class DialogScreen implements CommandMapper {
	
	private Displayable screen;
	
	Command result;
	
	private Displayable previous;
	
	boolean dismissable;
	
	public DialogScreen(Displayable displayable, boolean listen) {
		this.screen = null;
		result = null;
		previous = null;
		dismissable = true;
		screen = displayable;
		if (listen) {
			screen.setCommandListener(new CommandWaiter(this, this));
		}
	}

	public final void show() {
		result = null;
		Screens display = DisplayManager.getDisplayCanvas();
		if (display == null) {
			throw new RuntimeException("0043 show - display == null, did you forget to call \"GuiMaster.setDisplay(...)\"?");
		}
		// Only a different screen is remembered, so calling show() twice never makes the dialog
		// its own predecessor.
		if (display.current != screen) {
			previous = display.current;
		}
		display.setScreen(screen);
		if (display.current != screen) {
			Log.logError("display.getCurrent()!=mWidget");
		}
	}

	public final void hide() {
		Screens display = DisplayManager.getDisplayCanvas();
		if (display == null) {
			throw new RuntimeException("0044 hide - display == null, did you forget to call \"GuiMaster.setDisplay(...)\"?");
		}
		if (display.current != screen) {
			return;
		}
		display.setScreen(previous);
		previous = null;
		// Wakes showAndWait, which waits on this object until the display's current screen is no
		// longer the wrapped one.
		synchronized (this) {
			notifyAll();
		}
	}

	public final int indexOf(Command command) {
		int index = -1;
		if (screen instanceof CommandMapper) {
			index = ((CommandMapper) screen).indexOf(command);
		}
		if (index < 0) {
			// Fallback codes: -99 for a null command, for example after a failed wait, and -98 for
			// a command the screen does not map that is not an IndexedCommand.
			index = command == null ? -99
					: command instanceof IndexedCommand ? 
							((IndexedCommand) command).index : -98;
		}
		return index;
	}

	public final int showAndWait() {
		show();
		try {
			synchronized (this) {
				// The loop re-checks the current screen after every wakeup, so it ends only when
				// another screen is current and this object has been notified.
				while (DisplayManager.getDisplayCanvas().current == screen) {
					wait();
				}
			}
		} catch (Exception e) {
			// Any exception while waiting, such as an interruption, leaves result null, so the
			// method returns -99.
			result = null;
		}
		return indexOf(result);
	}
	
}
