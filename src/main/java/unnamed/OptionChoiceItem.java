/*
 * Shows a property whose validator is an OptionField as a popup of that field's options. save
 * writes back either the selected index as text, for type 3, or the option string itself; commands
 * go through CommandHelper.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

/**
 * Popup choice for a property with a fixed list of values.
 */
final class OptionChoiceItem extends ChoiceGroup implements Editable, ItemCommandListener {
	private CommandHelper helper;

	private OptionField choices;

	private final PropertyViewer viewer;

	OptionChoiceItem(PropertyViewer viewer, PropertyInfo info, String name, String label, String value) {
		super(label, ChoiceGroup.POPUP, ((OptionField) info.getValidator()).options, null);
		this.viewer = viewer;
		this.choices = (OptionField) info.getValidator();
		helper = new CommandHelper(viewer, info, name, value);
		// The initial entry is the index the OptionField reports for the stored value.
		setSelectedIndex(choices.indexOf(value), true);
		setItemCommandListener(this);
		helper.attach(this, true);
	}

	public final void commandAction(Command c, Item item) {
		helper.handleCommand(c);
	}

	/** @see Editable */
	public final void save() {
		int selectedIndex = getSelectedIndex();
		String value;
		// Example: with options {"a","b","c"} and the second entry selected, type 3 stores "1",
		// and any other type stores "b".
		if (helper.info.type == 3)
			value = "" + selectedIndex;
		else
			value = choices.options[selectedIndex];

		try {
			// The restart check reads the old stored value, so it runs before the new value is
			// written.
			PropertyViewer.checkRestartRequired(viewer, helper.name, value);
			PropertyViewer.getPreferences(viewer).setProperty(helper.name, value);
		} catch (Exception e) {
			Log.logFormattedError("0048 Setting property \"@\" to value \"@\" failed!\nError: @", new String[] {helper.name, value}, e);
		}
	}
}
