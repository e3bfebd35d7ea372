/*
 * Answers the overwrite question for a paste: Yes starts a PasteFileTask that copies the clipboard
 * file to the stored target path, and any other command rebuilds and redisplays the explorer list.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class PasteConfirmListener implements CommandListener {

    private final String path;

    private final FileExplorer explorer;

    PasteConfirmListener(FileExplorer fileExplorer, String path) {
        this.explorer = fileExplorer;
        this.path = path;
    }

    public final void commandAction(Command action, Displayable displayable) {
        if (action == Dialogs.yesCommand) {
            TaskExecutor.execute(new PasteFileTask(this));
            return;
        }
        FileExplorer.setListVisible(FileExplorer.getSelf(this.explorer), true);
    }

    /**
     * These accessors let PasteFileTask read the explorer and the target path.
     */
    static FileExplorer getExplorer(PasteConfirmListener listener) {
        return listener.explorer;
    }

    static String getPath(PasteConfirmListener listener) {
        return listener.path;
    }
}
