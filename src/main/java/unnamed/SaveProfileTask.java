/*
 * Exports settings with argument 3 to profile.txt in the app directory on a background task, then
 * reports the path or logs the error.
 */
package unnamed;

final class SaveProfileTask extends BackgroundTask2 {

	private String path;
	
	SaveProfileTask(PropertyViewer propertyViewer) {
	}
	
	public final void execute() throws Exception {
		path = PathUtil.ensureTrailingSlash(AppContext.instance.translate("app")) + "profile.txt";
		SettingsIO.exportSettings(path, 3);
	}
	
	public final void finish() {
		if (this.error == null) {
			Dialogs.showConfirm("Profil erfolgreich gespeichert unter:", path);
		} else {
			Log.logAndShowException("0143 Profil speichern fehlgeschlagen!", error);
		}
	}
}
