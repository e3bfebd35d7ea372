package unnamed;

final class ReleaseErrorHandler implements SettingListener
{
	public final void onSettingChanged(String propertyName)
	{
		// run as a background task
		(new LicenseReleaseTask(this, "0147 Lizenz freigeben fehlgeschlagen!", propertyName)).start();
	}
}
