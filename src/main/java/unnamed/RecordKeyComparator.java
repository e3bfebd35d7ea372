package unnamed;

import javax.microedition.rms.RecordComparator;

/**
 * Orders "NMS_STORE" records by their name, compared without case. The name is the field that
 * RecordPrefixFilter matches: its length is the short at offset 2 and its bytes start at 4.
 */
final class RecordKeyComparator implements RecordComparator {

	public final int compare(byte[] first, byte[] second) {
		int order = keyOf(first).compareTo(keyOf(second));
		if (order < 0)
			return RecordComparator.PRECEDES;
		return order > 0 ? RecordComparator.FOLLOWS : RecordComparator.EQUIVALENT;
	}

	/** Records too short to hold a name sort first, as an empty name. */
	private static String keyOf(byte[] record) {
		if (record == null || record.length < 4)
			return "";
		int length = NmsStore.readShortAt(2, record);
		if (length <= 0 || 4 + length > record.length)
			return "";
		return new String(record, 4, length).toLowerCase();
	}
}
