/*
 * A List that appends menu items, adding each distinct command label to the screen only once, and
 * finds items by their label text.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

public class CommandList extends List {

  /**
   * Set only when a subclass also implements IntRange; then addItem and indexOfItem return its low
   * and high values and leave the list unchanged.
   */
  private IntRange listener;
  private Hashtable commandsByLabel;
  
  public CommandList(String title, int type) {
    super(title, type);
    if (this instanceof IntRange) {
      this.listener = (IntRange) this;
    }
  }

  public final int addItem(MenuItem2 item) {
    if (listener != null) {
      return listener.getLow();
    }
    if (item.commands != null) {
      for (int iCommand = 0, n = item.commands.length; iCommand < n; ++iCommand) {
        Command curCmd = item.commands[iCommand];
        if (curCmd != null) {  
          if (commandsByLabel == null) {
            commandsByLabel = new Hashtable();
          }
          String label = curCmd.getLabel();
          // A command whose label is already registered is skipped, so two items sharing a label
          // add a single Command.
          if (commandsByLabel.get(label) == null) {
            commandsByLabel.put(label, curCmd);
            addCommand(curCmd);
          }
        }
      }
    }
    return append(item.label, item.icon);
  }
  
  /**
   * Exact, case-sensitive match that returns the first matching index, or -1 when there is none.
   */
  public final int indexOfItem(String label) {
    if (listener != null) {
      return listener.getHigh();
    }
    int entries = size();
    for (int i = 0; i < entries; ++i) {
      String entry = getString(i);
      if (entry.equals(label)) {
        return i;
      }
    }
    return -1;
  }
}
