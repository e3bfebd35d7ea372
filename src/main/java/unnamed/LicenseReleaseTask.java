/*
 * Runs in the background for the license-release setting. When the named boolean property is on,
 * it is reset to "false" before all licenses are deleted and a confirmation is shown.
 */
package unnamed;

final class LicenseReleaseTask extends BackgroundTask
{
	private final String contentId;

	LicenseReleaseTask(ReleaseErrorHandler parent, String msg, String propertyValue)
	{
		super(msg);
		this.contentId = propertyValue;
	}

	public final void execute()
	{
		if(PropertyManager.getInstance().getPropertyBoolean(contentId)) {
			PropertyManager.getInstance().setProperty(contentId, "false");
			LicenseManager.getInstance().deleteAllLicenses();
			Dialogs.showConfirm("Lizenz", "Lizenzen wurden gelöscht.");
		}
	}
}
