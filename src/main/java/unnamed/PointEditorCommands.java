/*
 * Handles the coordinate dialog's commands. Back returns through goBack, OK starts a
 * ConfirmCoordinatesTask carrying an error message, and other commands are ignored.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class PointEditorCommands implements CommandListener {
  final CoordinateDialog dialog;

   /**
    * The byte parameter only separates this constructor's signature, and its value is unused.
    */
   private PointEditorCommands(CoordinateDialog dialog, byte unused) {
    this.dialog = dialog;
  }

   public final void commandAction(Command command, Displayable displayable) {
    if(command == CoordinateDialog.getBackCommand()) {
      this.dialog.goBack();
    } else if(command == CoordinateDialog.getOkCommand()) {
      (new ConfirmCoordinatesTask(this, "0033 Add point failed!", true)).start();
    }
  }

   PointEditorCommands(CoordinateDialog dialog) {
    this(dialog, (byte)0);
  }
}
