/*
 * Imports settings from profile.txt in the app directory on a background task, then reports the
 * result.
 */
package unnamed;

final class LoadProfileTask extends BackgroundTask2 {
	
	private String path;

	LoadProfileTask(PropertyViewer propertyViewer) {
	}
	
	public final void execute() throws Exception {
		path = PathUtil.ensureTrailingSlash(AppContext.instance.translate("app")) + "profile.txt";
		SettingsIO.importSettings(path);
	}
	
	public final void finish() {
		// finish branches on the inherited error field; null means execute completed.
		if (this.error == null) {
			Dialogs.showConfirm("Profil erfolgreich gespeichert unter:", path);
		} else {
			Log.logAndShowException("0143 Profil speichern fehlgeschlagen!", error);
		}
	}
}
