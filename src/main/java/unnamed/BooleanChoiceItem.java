/*
 * Shows a boolean property as a two-entry popup and writes "true" or "false" back when save runs.
 * Its item commands go through a CommandHelper built from the same property data.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

/**
 * Popup choice for editing a boolean property.
 */
final class BooleanChoiceItem extends ChoiceGroup implements Editable, ItemCommandListener {
	private CommandHelper helper;

	private final PropertyViewer viewer;

	BooleanChoiceItem(PropertyViewer viewer, PropertyInfo prop, String name, String label, String value) {
		super(label, ChoiceGroup.POPUP, OptionLabels.onOff, null);
		this.viewer = viewer;
		this.helper = new CommandHelper(viewer, prop, name, value);
		// Only the exact string "true" selects the first entry; any other text, including "TRUE",
		// selects the second. The value must be non-null, and openGroup builds this item only for
		// non-null values.
		boolean on = value.equals("true");
		if (on)
			this.setSelectedIndex(0, true);
		else
			this.setSelectedIndex(1, true);

		setItemCommandListener(this);
		helper.attach(this, true);
	}

	public final void commandAction(Command c, Item item) {
		helper.handleCommand(c);
	}

	/** @see Editable */
	public final void save() {
		String value = this.getSelectedIndex() == 0 ? "true" : "false";
		try {
			// The restart check compares the new value with the one currently stored, so it must
			// run before setProperty; after the write the two would match and no restart would be
			// flagged.
			PropertyViewer.checkRestartRequired(this.viewer, this.helper.name, value);
			PropertyViewer.getPreferences(this.viewer).setProperty(this.helper.name, value);
		} catch (Exception e) {
			Log.logFormattedError("0048 Setting property \"@\" to value \"@\" failed!\nError: @", new String[] {this.helper.name, value}, e);
		}
	}

}
