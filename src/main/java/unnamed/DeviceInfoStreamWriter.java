/*
 * File task that ignores its input and writes device info as newline-separated key=value lines to
 * the output. After flushing, it records info version 6 in the properties.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public final class DeviceInfoStreamWriter extends FileTask
{
	private final DeviceInfoWriter infoSource;

	public DeviceInfoStreamWriter(final DeviceInfoWriter request,
			final String source, final int type)
	{
		super(source, 3);
		infoSource = request;
	}

	protected final void transfer(final InputStream in,
			final OutputStream out) throws IOException
	{
		final OutputStreamWriter ow = new OutputStreamWriter(out);
		DeviceInfoWriter.writeDeviceInfo(infoSource, ow, "\n");
		ow.flush();
		PropertyManager.getInstance().setProperty("navbr.info version",
				Integer.toString(6));
	}
}
