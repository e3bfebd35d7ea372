package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base of the licence records (LicenseRequest and its subclasses): the key and stream helpers of
 * BtKeyUtil under the names the records use.
 */
public abstract class PluginBase extends BtKeyUtil {

	/** The stream itself when it is already a DataInputStream, else a wrapper around it. */
	public static DataInputStream toDataInput(InputStream in) {
		return asDataInput(in);
	}

	/** The stream itself when it is already a DataOutputStream, else a wrapper around it. */
	public static DataOutputStream toDataOutput(OutputStream out) {
		return asDataOutput(out);
	}
}
