/*
 * Background job that copies the explorer's clipboard file to the target path, and for a cut also
 * deletes the source and empties the clipboard. Finish then rebuilds the list or reports the
 * failure.
 */
package unnamed;

final class PasteFileTask extends BackgroundTask2 {

    private final PasteConfirmListener listener;

    public final void execute() throws Exception {
        FileTask.copyFile(FileExplorer.getClipboardEntry(PasteConfirmListener.getExplorer(this.listener)).path, PasteConfirmListener.getPath(this.listener));
        // The source is deleted only after copyFile returns, so a failed copy leaves it in place;
        // after a plain copy the clipboard stays set for further pastes.
        if (FileExplorer.isClipboardCut(PasteConfirmListener.getExplorer(this.listener))) {
            FileTask.delete(FileExplorer.getClipboardEntry(PasteConfirmListener.getExplorer(this.listener)).path);
            FileExplorer.clearClipboardEntry(PasteConfirmListener.getExplorer(this.listener), null);
            FileExplorer.resetClipboardCut(PasteConfirmListener.getExplorer(this.listener), false);
        }
    }

    public final void finish() {
        if (this.error == null) {
            FileExplorer.setListVisible(FileExplorer.getSelf(PasteConfirmListener.getExplorer(this.listener)), true);
        } else {
            Log.logAndShowException("0038 Paste failed!", error);
        }
    }

    PasteFileTask(PasteConfirmListener pasteConfirmListener) {
        this.listener = pasteConfirmListener;
    }
}
