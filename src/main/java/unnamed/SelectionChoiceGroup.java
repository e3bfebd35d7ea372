/*
 * Popup choice item that edits one property whose validator is an OptionField. It lists the
 * options with the initial value preselected, hands its item commands to a MenuEntryCommands
 * binding, and on save writes the selection back to the viewer's preferences.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

final class SelectionChoiceGroup extends ChoiceGroup implements Editable, ItemCommandListener {
	
	private MenuEntryCommands binding;
	private OptionField options;
	
	private final PropertyViewer owner;
	
	SelectionChoiceGroup(PropertyViewer viewer, PropertyInfo group, String name, String label, String initialValue) {
		super(label, Choice.POPUP, ((OptionField) group.getValidator()).options, null);
		this.owner = viewer;
		options = (OptionField) group.getValidator();
		binding = new MenuEntryCommands(viewer, group, name, initialValue);
		int selected = options.indexOf(initialValue);
		// When the initial value matches no option index, every option is left unselected.
		for (int i = 0; i < options.options.length; i++) {
			this.setSelectedIndex(i, i == selected);
		}
		this.setItemCommandListener(this);
		binding.addCommands(this, true);
	}
	
	public void commandAction(Command cmd, Item item) {
		binding.handleCommand(cmd);
	}

	/** @see Editable */
	public void save() {
		applySelection();
	}

	public void applySelection() {
		int i = getSelectedIndex();
		String s;
		// Type-3 entries store the selected index as decimal text (for example "2"); other types
		// store the option string itself.
		if (binding.entry.type == 3) {
			s = new StringBuffer().append("").append(i).toString();
		} else {
			s = options.options[i];
		}
		try {
			PropertyViewer.getPreferences(owner).setProperty(binding.label, s);
		} catch (Exception e) {
			Log.logFormattedError("0048 Setting property \"@\" to value \"@\" failed!\nError: @", new String[] {
					binding.label, s
			}, e);
		}
	}
	
}
