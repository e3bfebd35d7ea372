/*
 * Background job that fills the explorer's freshly built list from its current path, then makes
 * that list the current screen, or logs and shows the load error.
 */
package unnamed;

final class DirLoadTask extends BackgroundTask2 {

    private final FileExplorer explorer;

    public final void execute() throws Exception {
        FileExplorer.loadDirSync2(this.explorer);
    }

    public final void finish() {
        if (error == null) {
            GuiMaster.getDisplayHolder().setCurrent(FileExplorer.getList(this.explorer));
        } else {
            Log.logAndShowException("File Error", error);
        }
    }

    DirLoadTask(FileExplorer fileExplorer) {
        this.explorer = fileExplorer;
    }
}
