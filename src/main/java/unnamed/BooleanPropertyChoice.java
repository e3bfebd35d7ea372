/*
 * Shows a boolean preference as an on/off choice group and writes the chosen state back to the
 * viewer's preferences. The constructor turns the stored string into a selection, and
 * MenuEntryCommands supplies the item's commands, which commandAction forwards to it. save and
 * saveValue turn the selection back into "true" or "false".
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

final class BooleanPropertyChoice extends ChoiceGroup implements Editable, ItemCommandListener {
  private MenuEntryCommands commands;
  private final PropertyViewer viewer;

   BooleanPropertyChoice(PropertyViewer viewer, PropertyInfo spec, String key, String label, String value) {
    // Choice type 4 is Choice.POPUP, so only one of the two labels can be selected.
    super(label, 4, OptionLabels.onOff, (Image[])null);
    this.viewer = viewer;
    this.commands = new MenuEntryCommands(viewer, spec, key, value);
    // Only the exact string "true" selects the first option; anything else, including "TRUE",
    // selects the second. value must not be null.
    boolean selected = value.equals("true");
    this.setSelectedIndex(0, selected);
    this.setSelectedIndex(1, !selected);
    this.setItemCommandListener(this);
    this.commands.addCommands(this, true);
  }

   public final void commandAction(Command command, Item item) {
    this.commands.handleCommand(command);
  }

   /** @see Editable */
   public final void save() {
    saveValue();
  }

   public final void saveValue() {
    String value;
    value = "false";
    // Index 0 is the first on/off label, so it maps back to "true".
    if(this.getSelectedIndex() == 0) {
      value = "true";
    }

    try {
      // A failure is only logged, so the stored preference keeps its old value while the screen
      // shows the new choice.
      PropertyViewer.getPreferences(this.viewer).setProperty(this.commands.label, value);
    } catch (Exception e) {
      Log.logFormattedError("0048 Setting property \"@\" to value \"@\" failed!\nError: @", new String[]{this.commands.label, value}, e);
    }

  }
}
