/*
 * The picker opened by DirectoryEditItem. A finished selection starts an EditPropertyTask that
 * stores the chosen value, and going back shows the owning viewer's group form.
 */
package unnamed;

/**
 * Verzeichnisauswahl für eine Verzeichnis-Eigenschaft.
 */
final class DirectoryPickerDialog extends FileExplorer {
	private final DirectoryEditItem owner;

	DirectoryPickerDialog(DirectoryEditItem owner, String title, String startPath, int mode, String[] fileTypes) {
		super(title, startPath, 63, fileTypes);
		this.owner = owner;
	}

	/**
	 * callback used from super class, when file selection is complete
	 */
	public final void onFileSelected(String value) {
		// The message template and the owner's property name are passed to PathUtil.interleave to
		// build the task's error message.
		BackgroundTask task = new EditPropertyTask(this, PathUtil.interleave("0047 Edit Property \"@\" failed!",
				new String[] {this.owner.handler.name}), value);
		task.start();
	}

	public final void onBack() {
		// This returns to the viewer's general form, not to whichever screen was shown before the
		// picker.
		GuiMaster.getDisplayHolder().setScreen(PropertyViewer.getGeneralForm(DirectoryEditItem.getViewer(this.owner)));
	}

	/**
	 * @return the owner
	 */
	static DirectoryEditItem getOwner(DirectoryPickerDialog directoryPickerDialog) {
		return directoryPickerDialog.owner;
	}
}
