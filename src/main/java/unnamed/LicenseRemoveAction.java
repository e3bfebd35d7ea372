/*
 * Sets a track's boolean property to false when it is set, starts an init task, reloads the
 * property viewer and tells the user.
 */
package unnamed;

final class LicenseRemoveAction extends BackgroundTask {

	private final String trackId;
	
	LicenseRemoveAction(ErrorDialogSink errorDialogSink, String trackId) {
		super();
		this.trackId = trackId;
	}

	public final void execute() {
		boolean active = PropertyManager.getInstance().getPropertyBoolean(trackId);
		// When the property is already false, nothing runs and no alert is shown.
		if(active) {
			PropertyManager.getInstance().setProperty(trackId, "false");
			(new InitTask(this, "0094 Open track failed!")).start();
			PropertyViewer.getInstance().reload();
			Alerts.showAlert("Lizenz", "\"Lizenz löschen\" wurde gesendet. Bitte warte auf die Bestätigung durch eine Antwortnachricht.");
		}
	}
}
