/*
 * Dialog that takes a filesystem root typed by the user and stores it with the explorer's
 * persisted extra roots. It then empties and reloads the explorer's listing, where those roots
 * appear at the top level.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

final class AddRootForm extends NameForm {

    private final FileExplorer explorer;

    AddRootForm(FileExplorer fileExplorer, String title, String message, String defaultValue, int maxSize, int fileType) {
        super(title, message, defaultValue, 255, 0);
        this.explorer = fileExplorer;
    }

    public final void commandAction(Command action, Displayable displayable) {
        NameForm name = (NameForm) displayable;
        // The text is read before dismiss().
        String path = name.textField.getString();
        dismiss();
        if (action != GuiMaster.backCommand) {
            String newPath = path;
            if (!newPath.startsWith("file:")) {
                newPath = new StringBuffer().append("file:///").append(newPath).toString();
            }
            FileExplorer.addAdditionalRoot(newPath);
            FileExplorer.getList(this.explorer).deleteAll();
            FileExplorer.reloadDirAsync(this.explorer);
        }
    }
}
