/*
 * BackgroundTask that refills the explorer's current list in place; unlike DirLoadTask it does not
 * switch the displayed screen afterwards.
 */
package unnamed;

final class LoadDirAsyncTask extends BackgroundTask {

    private final FileExplorer explorer;

    public final void execute() throws Exception {
        FileExplorer.loadDirSync2(this.explorer);
    }

    LoadDirAsyncTask(FileExplorer fileExplorer, String name, boolean flag) {
        super(name, true);
        this.explorer = fileExplorer;
    }
}
