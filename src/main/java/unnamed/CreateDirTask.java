/*
 * Background job that creates a directory, named by the form, inside the explorer's current
 * directory; on success the list is rebuilt and reloaded, otherwise the error is logged and shown.
 */
package unnamed;

final class CreateDirTask extends BackgroundTask2 {

    private final NameForm form;

    private final CreateDirForm owner;

    public final void execute() throws Exception {
        String name = this.form.getText();
        if (name != null) {
            FileTask.createDirectory(new StringBuffer().append(FileExplorer.getCurrentPath(CreateDirForm.getExplorer(this.owner))).append(name).append("/").toString());
        }
    }

    public final void finish() {
        if (error == null) {
            FileExplorer.setListVisible(FileExplorer.getSelf(CreateDirForm.getExplorer(this.owner)), true);
        } else {
            Log.logAndShowException("0035 Creating directory failed!", error);
        }
    }

    CreateDirTask(CreateDirForm createDirForm, NameForm nameForm) {
        this.owner = createDirForm;
        this.form = nameForm;
    }
}
