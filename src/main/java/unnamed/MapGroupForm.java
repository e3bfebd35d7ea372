/*
 * Lets the user name a map group by typing a new name or by picking an existing one from a popup
 * filled from the given list. The result goes to callbacks that a subclass supplies. The add
 * command calls onAddGroup with the typed name, and the back command calls onConfirm.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.TextField;

public abstract class MapGroupForm extends Form implements CommandListener {
	public abstract void onConfirm();

	public abstract void onAddGroup(String name);

	private TextField nameField;
	private ChoiceGroup cGroups = null;

	/**
	 * The shared back command doubles as the confirm action, and commandAction matches it by
	 * identity.
	 */
	private static final Command selectCommand = GuiMaster.backCommand;
	private static final Command addCommand = new Command(
			"Hinzuf\u00fcgen", Command.OK, 1);

	public MapGroupForm(Route2 r) {
		super("Kartengruppen");
		nameField = new TextField("Neue Gruppe", "", 32, TextField.ANY);
		append(nameField);

		this.append(new Spacer(5, 5));
		cGroups = new ChoiceGroup("oder bestehende Kartengruppe w\u00e4hlen",
				Choice.POPUP);
		Route2 groups = r;

        // Each list element is cast to String to become a popup entry.
        for (int i = 0, l = groups.size; i < l; i++) {
            cGroups.append((String) groups.get(i), IconLoader.loadMapImage(true, true,false));
		}
		this.append(cGroups);
		this.addCommand(addCommand);
		this.addCommand(selectCommand);

		this.setCommandListener(this);

	}

	public void commandAction(Command c, Displayable d) {
		if (c == selectCommand) {
			this.onConfirm();
		} else if (c == addCommand) {
			String s = nameField.getString();
			// An empty field falls back to the popup selection. With nothing selected (index -1),
			// the command does nothing.
			if ((s == null) || (s.length() <= 0)) {
				int idx = cGroups.getSelectedIndex();
				if (idx < 0) {
					return;
				}
				s = cGroups.getString(idx);
			}
			this.onAddGroup(s);
		}
	}
}
