/*
 * Static helpers for a random integer id, persisted under property id653 and created on first
 * request, and for reading the bundled /patch.txt resource as text. Constructing an instance loads
 * key bytes from KeyDeriver.
 */
package unnamed;

import java.io.InputStream;
import java.util.Random;

public final class PatchInfo {
	byte[] data = null;
	String[] platformKeys = new String[] {"microedition.platform"};

	public PatchInfo() {
		data = KeyDeriver.loadKey();
	}

	public static void storeRandomId() {
		Random r = new Random();
		int id = r.nextInt();
		PropertyManager.getInstance().setProperty("id653", Integer.toString(id));
	}

	public static int getOrCreateId() {
		int id = PropertyManager.getInstance().getPropertyInt2("id653");
		// Zero counts as unset. After storing a new random value, the id is read back from the
		// property manager rather than returned directly.
		if(id == 0) {
			storeRandomId();
			return PropertyManager.getInstance().getPropertyInt2("id653");
		}
		return id;
	}

	public static String readPatchText() {
		Object o = new Object();
		InputStream in = o.getClass().getResourceAsStream("/patch.txt");
		// A missing resource or any read error yields an empty string.
		if(in == null)
			return "";
		LineReader reader = new LineReader(in);
		try {
			String content = reader.readAll();
			reader.close();
			return content;
		} catch(Exception ex) {
			return "";
		}
	}

}
