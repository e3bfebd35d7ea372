/*
 * Background job that renames the form's entry to the typed name, then rebuilds the explorer list
 * or logs and shows the failure.
 */
package unnamed;

final class RenameFileTask extends BackgroundTask2 {

    private final NameForm form;

    private final RenameForm owner;

    public final void execute() throws Exception {
        String name = this.form.getText();
        if (name != null) {
            // With a name mapper, the fragment stripped for display is joined back from the
            // entry's original name before renaming; a null name skips the rename.
            if (RenameForm.getExplorer(this.owner).nameMapper != null) {
                name = RenameForm.getExplorer(this.owner).nameMapper.joinFragment(name, RenameForm.getEntry(this.owner).name);
            }
            FileTask.renameDirectory(RenameForm.getEntry(this.owner).path, name);
        }
    }

    public final void finish() {
        if (error == null) {
            FileExplorer.setListVisible(FileExplorer.getSelf(RenameForm.getExplorer(this.owner)), true);
        } else {
            Log.logAndShowException("0039 Rename failed!", error);
        }
    }

    RenameFileTask(RenameForm renameForm, NameForm nameForm) {
        this.owner = renameForm;
        this.form = nameForm;
    }
}
