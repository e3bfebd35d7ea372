/*
 * Background job that deletes the chosen entry's path; on success the explorer list is rebuilt and
 * reloaded so the item disappears, otherwise the error is logged and shown.
 */
package unnamed;

final class DeleteFileTask extends BackgroundTask2 {

    private final DeleteConfirmListener listener;

    public final void execute() throws Exception {
        FileTask.delete(DeleteConfirmListener.getEntry(this.listener).path);
    }

    public final void finish() {
        if (error == null) {
            FileExplorer.setListVisible(FileExplorer.getSelf(DeleteConfirmListener.getExplorer(this.listener)), true);
        } else {
            Log.logAndShowException("0034 Delete file failed!", error);
        }
    }

    DeleteFileTask(DeleteConfirmListener deleteConfirmListener) {
        this.listener = deleteConfirmListener;
    }
}
