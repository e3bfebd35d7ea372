/*
 * Adds reset and info commands to a property's item and handles them. Reset starts a
 * PropertyRefreshTask; info shows the entry's label text in a message form titled with this label.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;

final class MenuEntryCommands
{

  PropertyInfo entry;
  String label;
  final PropertyViewer view;

  MenuEntryCommands(PropertyViewer propertyviewer, PropertyInfo propertyspec,
                    String s, String s1)
  {
    view=propertyviewer;
    entry=propertyspec;
    label=s;
  }

  final void addCommands(Item form, boolean disableReset)
  {
    // Reset is offered unless the caller disables it or the entry's level has bit value 2 set;
    // info is added only when the entry has a label.
    if(!(disableReset || (entry.level & 2) != 0))
    {
      form.addCommand(PropertyViewer.getResetCommand());
    }
    if   (entry.label!=null)
    {
      form.addCommand(PropertyViewer.getInfoCommand());
    }
  }

  final boolean handleCommand(Command command)
  {
    if   (command==PropertyViewer.getResetCommand())
    {
      new PropertyRefreshTask(this).start();
      return true;
    }
    else if   (command==PropertyViewer.getInfoCommand())
    {
      MessageForm form;
      (form=new MessageForm(entry.label,"Information \""+label+"\"",0)).show();
      return true;
    }
    else
    {
      return false;
    }
  }

}
