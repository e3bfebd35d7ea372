/*
 * Writes the picked directory into the property store on a background task, reads the stored value
 * back into the owner's text field, and shows the settings form again.
 */
package unnamed;

/**
 * Stores the chosen directory in the property and returns to the settings form.
 */
final class EditPropertyTask extends BackgroundTask {
	private final String value;
	private final DirectoryPickerDialog dialog;

	EditPropertyTask(DirectoryPickerDialog directoryPickerDialog, String message, String value) {
		super(message);
		this.dialog = directoryPickerDialog;
		this.value = value;
	}
	
	public final void execute() {
		// This must precede setProperty, because the restart check compares against the value
		// still stored.
		PropertyViewer.checkRestartRequired(DirectoryEditItem.getViewer(DirectoryPickerDialog.getOwner(this.dialog)), DirectoryPickerDialog.getOwner(this.dialog).handler.name, value);
		PropertyViewer.getPreferences(DirectoryEditItem.getViewer(DirectoryPickerDialog.getOwner(this.dialog))).setProperty(DirectoryPickerDialog.getOwner(this.dialog).handler.name, value);
		// The value is read back instead of reusing the argument, so the field shows what the
		// store actually holds.
		String newValue = PropertyViewer.getPreferences(DirectoryEditItem.getViewer(DirectoryPickerDialog.getOwner(this.dialog))).getProperty(DirectoryPickerDialog.getOwner(this.dialog).handler.name);
		DirectoryPickerDialog.getOwner(this.dialog).setString(newValue);
		this.dialog.onBack();
	}
}
