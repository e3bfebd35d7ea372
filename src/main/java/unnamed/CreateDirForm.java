/*
 * Name prompt for a new directory: Back redisplays the explorer's existing list without reloading,
 * and any other command hands this form to a CreateDirTask that creates the directory in the
 * background.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

final class CreateDirForm extends NameForm {

    private final FileExplorer explorer;

    CreateDirForm(FileExplorer fileExplorer, String title, String message, String defaultValue) {
        super(title, message, defaultValue);
        this.explorer = fileExplorer;
    }

    public final void commandAction(Command action, Displayable displayable) {
        NameForm nf = (NameForm) displayable;
        if (action == GuiMaster.backCommand) {
            FileExplorer.setListVisible(FileExplorer.getSelf(this.explorer), false);
        } else {
            TaskExecutor.execute(new CreateDirTask(this, nf));
        }
    }

    /**
     * Static accessor that lets CreateDirTask reach the owning explorer.
     */
    static FileExplorer getExplorer(CreateDirForm form) {
        return form.explorer;
    }
}
