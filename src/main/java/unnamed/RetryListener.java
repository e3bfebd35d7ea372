/*
 * Answers the retry dialog after a failed tour load: every answer first cancels the owning form's
 * search, which switches the screen away, and only the yes command runs the task again.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class RetryListener implements CommandListener {
  private final BackgroundTask task;
  private final TourLoadTask owner;

  RetryListener(TourLoadTask tourLoadTask, BackgroundTask task) {
    owner = tourLoadTask;
    this.task = task;
  }
  
  public final void commandAction(Command command, Displayable displayable) {
    TourLoadTask.getOwner(owner).cancelSearch();
    if (command == Dialogs.yesCommand) {
      TaskExecutor.execute(task);
    }
  }
}
