package unnamed;

import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public abstract class MapDescriptorBase extends MapDescriptor3 {

	public int version;
	public int type = 1;
	public String nickName;
	private String iconName;
	protected int recordId = -1;
	public int flags = 0;

	public Coordinate referencePoint;
	/** Number of atlas layers that refer to this map (see MapAtlas.linkMaps). */
	public int refCount;

	/**
	 * The type chooses the record store and the factory; only 1 and 2 are handled there.
	 */
	public MapDescriptorBase(int type) {
		this.type = type;
	}

	/**
	 * Returns the nickname of the map
	 * 
	 * @return the nickname
	 */
	public final String getKey() {
		return nickName;
	}

	protected void loadFromProperties(boolean loadAll, PropertyMap propMap, String file) throws Exception {
		super.loadFromProperties(loadAll, propMap, file);
		file = (file != null) ? file : "";
		
		try {
			// Read here first, because subclass parsing branches on version.
			version = propMap.getInt("Version");
			nickName = propMap.getRequired( "MapNickName").toString();
			iconName = propMap.getRequired("MapIcon").toString();

			// Type is optional, and without it the constructor value stays. Its bits above the
			// kind (8 net, 0x10 3D) are the flags the map list and views read.
			if (propMap.containsKey("Type")) {
				type = propMap.getInt("Type");
				flags = type;
			}
		} catch (RuntimeException ex) {
			throw new Exception("MapDescriptor(\"" + (file != null ? file: nickName) + "\") " + ex.getMessage());
		}
	}

	/**
	 * Build property <code>String</code> template of this descriptor.
	 * 
	 * @return the resulting String.
	 */
	public String toPropertyString(boolean all) {
		// Subclasses append their keys after this string, which ends without a newline.
		String s1 = super.toPropertyString(all);
		StringBuffer sb = new StringBuffer(512);
		sb.append(s1);

		sb.append("Version").append("=").append(version).append("\n");
		sb.append("Type").append("=").append(type).append("\n");
		sb.append("MapNickName").append("=").append(nickName).append("\n");
		sb.append("MapIcon").append("=").append(iconName);
		return sb.toString();
	}

	/**
	 * Can be overwritten to supply a descriptor information
	 * 
	 * @return the description
	 */
	public String getDescription() {
		return null;
	}

	public static MapDescriptorBase[] toArray(Vector v) {
		MapDescriptorBase[] n = new MapDescriptorBase[v.size()];
		for (int i = 0; i < v.size(); i++) {
			n[i] = (MapDescriptorBase) v.elementAt(i);
		}
		return n;
	}

	/**
	 * Returns the record store name for the given descriptor type.
	 * 
	 * @param type 2 for atlases, 1 for maps
	 * @return the store name, or null for other types
	 */
	static String getStoreName(int type) {
		if (type == 2) {
			return ("GPS_ATLAS");
		}
		if (type == 1) {
			return ("GPS_MAPS");
		}
		return null;
	}

	/**
	 * Creates a descriptor of the given type from a stored record.
	 */
	private static MapDescriptorBase createDescriptor(int type, byte[] rec, int recordId) throws Exception {
		if (type == 2) {
			return new MapAtlas(rec, recordId);
		}
		if (type == 1) {
			return new MapDescriptor(rec,recordId);
		}
		return null;
	}

	/**
	 * Loads the stored descriptors of the given type.
	 * 
	 * @param type the descriptor type
	 * @param id a record id, or a negative value to load all records
	 * @return the loaded descriptors
	 */
	public static MapDescriptorBase[] loadDescriptors(int type, int id) {
		String storeName = getStoreName(type);
		RecordStore rs = null;
		RecordEnumeration re = null;
		MapDescriptorBase[] result = null;
		try {
			rs = RecordStore.openRecordStore(storeName, true);
			re = rs.enumerateRecords(null, null, true);
			if (id < 0) {
				// Sized by the record count. If a record fails, the rest of the array stays null,
				// and on an earlier failure null is returned.
				result = new MapDescriptorBase[rs.getNumRecords()];
				int i = 0;
				while (re.hasNextElement()) {
					int recordId = re.nextRecordId();
					byte[] rec = rs.getRecord(recordId);
					MapDescriptorBase md = createDescriptor(type, rec, recordId);
					result[i++] = md;
				}
			} else {
				result = new MapDescriptorBase[1];
				byte[] rec = rs.getRecord(id);
				result[0] = createDescriptor(type, rec, id);
			}
		} catch (Exception ex) {
			Log.logException("Load Descriptor", ex);
		} finally {
			try {
				if (re != null) {
					re.destroy();
				}
			} catch (Exception _ex) {
			}
			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (Exception _ex) {
			}
			// Runs on every path, after the store is closed.
			App.collectGarbage();
		}
		return result;
	}

	public static void saveDescriptors(int type, MapDescriptorBase[] n) throws Exception {
		String storeName = getStoreName(type);
		RecordStore rs;
		try {
			// The old store is dropped so that the new list replaces it entirely; a missing store
			// is ignored.
			RecordStore.deleteRecordStore(storeName);
		} catch (Exception ex) {
		}
		rs = RecordStore.openRecordStore(storeName, true);
		try {
			for (int i = 0; i < n.length; i++) {
				byte[] buf = n[i].toBytes(false);
				// Record ids are updated to the newly added records.
				n[i].recordId = rs.addRecord(buf, 0, buf.length);
			}
		} catch (Exception ex) {
			throw ex;
		} finally {
			rs.closeRecordStore();
		}
	}

	public String getRecordIdText() {
		return ("" + recordId);
	}

	public String toString() {
		return nickName;
	}

	public abstract MapDescriptor asMapDescriptor();

	public abstract int checkEncryption(StringBuffer sb);

	public abstract boolean containsPoint(Coordinate point);
}
