/*
 * Resolves named app directories: a value stored in the properties under the name wins. Otherwise
 * the known names get a default path under the app path, and any other name raises a GpsException.
 */
package unnamed;

public final class NavBrowserDirectoryResolver extends AppDirectory
{
	public NavBrowserDirectoryResolver()
	{
		super("navbr", PropertyManager.getInstance());
	}

	public final String getProperty(final String name)
	{
		try {
		String value;
		if ((value = super.getProperty(name)) != null)
		{
			return value;
		}
		if (name.equals("maps"))
		{
			final boolean vendor = DeviceInfo.isVendor(2);
			// Only maps goes through createDirectoryPath and depends on the DeviceInfo.isVendor(2)
			// result; the other names pass false to buildDirectoryPath.
			return createDirectoryPath("maps", getAppPath(), "maps", vendor);
		}
		if (name.equals("atlas"))
		{
			return buildDirectoryPath("atlas", getAppPath(), "atlas", false);
		}
		if (name.equals("tracks"))
		{
			return buildDirectoryPath("tracks", getAppPath(), "tracks", false);
		}
		if (name.equals("nms"))
		{
			return buildDirectoryPath("nms", getAppPath(), "nms", false);
		}
		if (name.equals("touren"))
		{
			return buildDirectoryPath("touren", getAppPath(), "touren", false);
		}
		if (name.equals("pois"))
		{
			return buildDirectoryPath("pois", getAppPath(), "pois", false);
		}

		throw new GpsException("0012 NavBrowserApplication.getDirectory(\"@\") Unkown directory!", name);
		} catch (Exception e) {
			// getProperty declares no exceptions, so directory failures leave unwrapped.
			throw sneakyThrow(e);
		}
	}

	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
