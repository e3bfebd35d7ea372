/*
 * A form-based step of the license flow. start runs the pre-actions in steps, remembers the screen
 * shown before and displays the form. Ok copies each FormField value into the property map under
 * "id.key", runs the post-actions, restores the earlier screen and reports 0 to the callback. Any
 * other command restores the screen and reports 1 with null values.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;

public class LicenseDialog extends Form implements CommandListener {
	/**
	 * Types 4 and 3 are the MIDP OK and CANCEL command kinds. commandAction compares commands by
	 * identity, so only this instance counts as confirmation.
	 */
	private Command okCommand = new Command("Ok", 4, 1);
	private Command cancelCommand = new Command("Abbrechen", 3, 2);
	private ResultListener callback;
	private Displayable previousDisplay;
	protected PropertyMap properties;
	private String id;
	public Vector steps;
	public Vector actions;

	public LicenseDialog(final String id, final String title) {
		super(title);
		this.setTicker(null);
		this.id = id;
		this.addCommand(this.okCommand);
		this.addCommand(this.cancelCommand);
		this.setCommandListener(this);
	}

	/**
	 * The properties are stored before the actions run because runActions hands this map to each
	 * action.
	 */
	public void start(final ResultListener callback, final PropertyMap properties) {
		this.callback = callback;
		this.properties = properties;

		this.runActions(this.steps);
		final ScreenManager screens;
		// The screen is captured before switching so restoreDisplay can go back to it. If no
		// screen was current it stays null, and restoreDisplay then does nothing.
		this.previousDisplay = (screens = GuiMaster.getInstance().displayHolder).currentScreen;
		GuiMaster.getInstance().displayHolder.setScreen(this);
	}

	public void restoreDisplay() {
		if (this.previousDisplay != null) {
			GuiMaster.getInstance().displayHolder.setScreen(this.previousDisplay);
		}

	}

	/**
	 * Hook for LicenseDialogParser.onProperties; it is empty in this class.
	 */
	public void onFinish(final PropertyMap properties) {
	}

	/**
	 * Returns the first FormField whose key equals key, or null. Plain items such as appended text
	 * are skipped.
	 */
	public final FormField findItem(final String key) {

		final int count = this.size();

		for (int i = 0; i < count; ++i) {
			Item item;
			FormField field;
			if ((item = this.get(i)) instanceof FormField && (field = (FormField) item).getKey().equals(key)) {
				return field;
			}
		}

		return null;
	}

	/**
	 * Does nothing when start was never called, since callback is then null.
	 */
	protected final void finish(final int result, final PropertyMap values) {
		if (this.callback != null) {
			this.callback.onResult(result, values);
		}
	}

	private void runActions(final Vector actionList) {
		if (actionList == null) {
			return;
		} else {

			final int count = actionList.size();

			for (int i = 0; i < count; ++i) {
				final DialogAction action;
				(action = (DialogAction) actionList.elementAt(i)).dialog = this;
				action.properties = this.properties;
				action.run();
			}

		}
	}

	public void commandAction(final Command command, final Displayable displayable) {
		if (command == this.okCommand) {
			PropertyMap values;
			// Field values go into the shared map itself, so later dialogs and the next request
			// see them. A fresh map is used only when start received null.
			if ((values = this.properties) == null) {
				values = new PropertyMap();
			}

			try {
				final int count = this.size();

				for (int i = 0; i < count; ++i) {
					Item item;
					if ((item = this.get(i)) instanceof FormField) {
						final FormField field = (FormField) item;
						// For example, a field with key "pin" in dialog "reg" is stored as
						// "reg.pin".
						values.put((new StringBuffer()).append(this.id).append(".").append(field.getKey()).toString(),
								field.getValue());
					}
				}

				try {

					// If a post-action fails, the failure is logged and shown, the form stays up
					// and the callback is not called.
					this.runActions(this.actions);
					this.restoreDisplay();
					this.finish(0, values);
					return;
				} catch (Exception e) {
					Log.logAndShowException("0164 Fehler beim Lizenz beziehen!", e);
					return;
				}
			} catch (Exception e) {
				Log.logAndShowException("0167 Fehlerhafte Eingabe!",
						e);
			}

		} else {
			this.restoreDisplay();
			this.finish(1, (PropertyMap) null);
		}

	}

}
