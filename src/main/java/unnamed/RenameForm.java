/*
 * Name prompt for renaming one list entry: Back redisplays the explorer list without reloading,
 * and any other command starts a RenameFileTask that reads the new name from this form.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

final class RenameForm extends NameForm {

    /**
     * Entry being renamed; RenameFileTask reads its original name and path.
     */
    private final FileEntry entry;

    private final FileExplorer explorer;

    RenameForm(FileExplorer fileExplorer, String title, String message, String defaultValue, FileEntry fileEntry) {
        super(title, message, defaultValue);
        this.explorer = fileExplorer;
        this.entry = fileEntry;
    }

    public final void commandAction(Command action, Displayable displayable) {
        NameForm nf = (NameForm) displayable;
        if (action == GuiMaster.backCommand) {
            FileExplorer.setListVisible(FileExplorer.getSelf(this.explorer), false);
        } else {
            TaskExecutor.execute(new RenameFileTask(this, nf));
        }
    }

    /**
     * These static accessors give RenameFileTask the owning explorer and the entry.
     */
    static FileExplorer getExplorer(RenameForm form) {
        return form.explorer;
    }

    static FileEntry getEntry(RenameForm form) {
        return form.entry;
    }
}
