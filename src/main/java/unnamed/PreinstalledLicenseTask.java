/*
 * Handles the server reply to a preinstalled-license request. If the reply names this task's magic
 * as disabled, it sets "magic_<magic>" to "true", which LicenseManager checks to skip later
 * requests. Any "license" hex is decoded and stored. Failures end in the catch and are not
 * rethrown.
 */
package unnamed;

final class PreinstalledLicenseTask extends LicenseFetcher
{
	private final String magic2;

	PreinstalledLicenseTask(LicenseManager parent, String s)
	{
		this.magic2 = s;
	}

	public final void finish()
	{
		String licenseData;
		String disable2;
		try {
			if (error != null) {
				throw error;
			}
			LicenseDialogParser response = parseResponse();
			disable2 = (String) response.getProperties().get("disabledmagic");
			if ( disable2 != null ){
				if ( disable2.equals( magic2) )	{
					PropertyManager.getInstance().setProperty( "magic_"+disable2,"true");
					Log.logError("Magic deactivated by server: \""+disable2+"\"");
				}
			}
			licenseData = (String) response.getProperties().get("license");
			if (licenseData != null) {
				if (LicenseManager.getInstance().storeLicense(PathUtil.fromHex(licenseData)) == null) {
					throw new Exception("Adding License failed: "+licenseData);
				}
			}
		} catch (Throwable err) {
			Log.logException("Lizenz", error);
		}
	}
}
