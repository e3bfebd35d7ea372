package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

final class BooleanPropertyChoice extends ChoiceGroup implements ItemEditor, ItemCommandListener {
  private MenuEntryCommands commands;
  private final PropertyViewer viewer;

   BooleanPropertyChoice(PropertyViewer viewer, PropertySpec spec, String key, String label, String value) {
    // Type 4 is Choice.POPUP. Index 0 stands for "true" and index 1 for "false".
    super(label, 4, Labels.booleanChoices, (Image[])null);
    this.viewer = viewer;
    this.commands = new MenuEntryCommands(viewer, spec, key, value);
    // Any value other than exactly "true" selects index 1; a null value throws.
    boolean selected = value.equals("true");
    this.setSelectedIndex(0, selected);
    this.setSelectedIndex(1, !selected);
    this.setItemCommandListener(this);
    this.commands.addCommands(this, true);
  }

   public final void commandAction(Command command, Item item) {
    this.commands.handleCommand(command);
  }

   /**
    * Saves "true" only if index 0 is selected. A failing setProperty is logged, not thrown.
    */
   public final void saveValue() {
    String value;
    value = "false";
    if(this.getSelectedIndex() == 0) {
      value = "true";
    }

    try {
      PropertyViewer.getPropertyManager(this.viewer).setProperty(this.commands.label, value);
    } catch (Exception e) {
      Log.showFormattedException("0048 Setting property \"@\" to value \"@\" failed!\nError: @", new String[]{this.commands.label, value}, e);
    }

  }
}
