/*
 * Adds the reset and information commands to a property item and dispatches them when chosen.
 * Reset asks the viewer to confirm, and information shows the property's label text in a dialog.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;

/**
 * Handles the reset and information commands of a property item.
 */
final class CommandHelper {
	String name;
	PropertyInfo info;

	private final PropertyViewer viewer;
	
	CommandHelper(PropertyViewer viewer, PropertyInfo info, String name, String value) {
		this.viewer = viewer;
		this.info = info;
		this.name = name;
	}
	
	final void attach(Item item, boolean withEdit) {
		// Reset is added only when withEdit is false and bit 2 of the level is clear. Information
		// is added only when the property has a label to show.
		if (!withEdit && (info.level & 2) == 0)
			item.addCommand(PropertyViewer.getResetCommand());
		if (info.label != null)
			item.addCommand(PropertyViewer.getInfoCommand());
	}

	/**
	 * Commands are matched by identity against the viewer's shared instances. The method returns
	 * whether the command was one of the two.
	 */
	final boolean handleCommand(Command c) {
		if (c == PropertyViewer.getResetCommand()) {
			this.viewer.confirmReset(PropertyViewer.getPreferences(this.viewer), name);
			return true;
		} else if (c == PropertyViewer.getInfoCommand()) {
			Dialogs.showConfirm("Information \"" + name + "\"", info.label);
			return true;
		}
		return false;
	}
}
