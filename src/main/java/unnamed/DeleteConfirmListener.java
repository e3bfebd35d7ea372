/*
 * Handles the answer to the delete question for one list entry: Yes starts a DeleteFileTask in the
 * background, and any other command rebuilds and reloads the explorer list, taking the user off
 * the dialog.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class DeleteConfirmListener implements CommandListener {

    private final FileEntry entry;

    private final FileExplorer explorer;

    DeleteConfirmListener(FileExplorer fileExplorer, FileEntry fileEntry) {
        this.explorer = fileExplorer;
        this.entry = fileEntry;
    }

    public final void commandAction(Command action, Displayable displayable) {
        if (action == Dialogs.yesCommand) {
            TaskExecutor.execute(new DeleteFileTask(this));
            return;
        }
        FileExplorer.setListVisible(FileExplorer.getSelf(this.explorer), true);
    }

    /**
     * These accessors let DeleteFileTask read the entry and explorer held here.
     */
    static FileEntry getEntry(DeleteConfirmListener listener) {
        return listener.entry;
    }

    static FileExplorer getExplorer(DeleteConfirmListener listener) {
        return listener.explorer;
    }
}
