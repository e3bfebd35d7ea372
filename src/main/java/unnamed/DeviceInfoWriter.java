/*
 * Builds the key=value device report: the constructor loads the device key into a static field,
 * and writeDeviceInfo writes that key in hex, fixed map limits of zero, the first line of
 * patch.txt, the app settings text and each listed system property. A random device id is kept in
 * the properties.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.Random;

public final class DeviceInfoWriter
{
	private static byte deviceKey[];
	private String systemPropertyNames[] =
	{ "microedition.platform" };

	public DeviceInfoWriter()
	{
		// The key is static, so writeDeviceInfo needs some DeviceInfoWriter to have been
		// constructed first.
		deviceKey = KeyDeriver.loadKey();
	}

	public static void resetDeviceId()
	{
		final Random rnd = new Random();
		final int id = rnd.nextInt();
		PropertyManager.getInstance().setProperty("id653",
				Integer.toString(id));
	}

	public static int getDeviceId()
	{
		final int lId = PropertyManager.getInstance().getPropertyInt2("id653");
		// A stored 0 is treated as no id yet: a new random id is saved and read back.
		if (lId == 0)
		{
			resetDeviceId();
			return PropertyManager.getInstance().getPropertyInt2("id653");
		}
		return lId;
	}

	public static String readPatchInfo()
	{
		final Object object = new Object();
		final InputStream is = object.getClass().getResourceAsStream(
		"/patch.txt");
		// A missing resource or a read error gives an empty string instead of an exception.
		if (is == null)
		{
			return "";
		}
		try
		{
			final LineReader reader = new LineReader(is);
			final String line = reader.readLine();
			reader.close();
			return line;
		}
		catch (final Exception lE)
		{
			return "";
		}
	}

	static void writeDeviceInfo(final DeviceInfoWriter request,
			final OutputStreamWriter target, final String elementName) throws IOException
	{
		target.write("deviceid=");
		target.write(PathUtil.toHex(deviceKey));
		target.write(elementName);
		target.write("restriction_max_map_width="+0);
		target.write(elementName);
		target.write("restriction_max_map_height="+0);
		target.write(elementName);
		
		target.write("applicationid=");
		target.write(readPatchInfo());
		target.write(elementName);
		target.write(AppInfo.buildSettingsText(elementName));
		try
		{
			for(int i=0;i<request.systemPropertyNames.length;i++)
			{
				final String name = request.systemPropertyNames[i];
				final String value = System.getProperty(name);
				target.write(name+"="+value+elementName);
			}
		}
		catch(final Exception lE)
		{
			throw lE;
		}
	}
}
