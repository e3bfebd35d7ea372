/*
 * A text field for a directory property that adds an edit command. Choosing it opens a
 * DirectoryPickerDialog, whose selection later writes the property and refreshes this field.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;

/**
 * Text field for a directory property with a command to pick the directory.
 */
final class DirectoryEditItem extends EditTextField {
	private String currentPath;
	private final PropertyViewer viewer;

	public DirectoryEditItem(PropertyViewer viewer, PropertyInfo prop, String name, String label, String value) {
		super(viewer, prop, name, label, value);
		this.viewer = viewer;
		// currentPath is assigned only here, so the picker always starts from the value the item
		// was built with.
		currentPath = value;
		this.addCommand(PropertyViewer.getEditCommand());
	}

	/** @see ItemCommandListener */
	public final void commandAction(Command c, Item item) {
		// The superclass handles the shared commands first; the edit command is checked
		// afterwards.
		super.commandAction(c, item);
		if (c == PropertyViewer.getEditCommand()) {
			FileExplorer dialog = new DirectoryPickerDialog(this, "Verzeichnis wählen", currentPath,
					63,
					new String[] {});
			dialog.show();
		}
	}
	
	/**
	 * Static accessor through which the picker dialog and EditPropertyTask reach the viewer.
	 */
	static PropertyViewer getViewer(DirectoryEditItem directoryEditItem) {
		return directoryEditItem.viewer;
	}
}
