/*
 * Keeps messages in the record store "NMS_STORE". Each NmsStore holds the record id of one
 * message, and saveRecord adds or overwrites that record. Static methods query records by status
 * flags through a shared filter and comparator, delete all or selected messages, and export to or
 * import from a backup file in the app directory. Writing methods set a static busy flag, which
 * takeBusy reads and clears, so a caller can tell that the store changed since it last checked.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class NmsStore {
	
	/**
	 * -1 marks a message that has no record yet; saveRecord replaces it with the id that addRecord
	 * returns.
	 */
	private int recordId = -1;
	
	/**
	 * Set by saveRecord, deleteRecord, deleteRecords and backupToFile. Only takeBusy and setBusy
	 * clear it.
	 */
	private static boolean busy;
	
	/**
	 * Shared by all queries, and queryRecords sets the filter's criteria again before each
	 * filtered enumeration.
	 */
	private static RecordKeyComparator filter = new RecordKeyComparator();
	private static RecordPrefixFilter query = new RecordPrefixFilter();
	
	NmsStore(NmsMessage message) {
	}
	
	/**
	 * Returns true once after a write and resets the flag, so the next call returns false until
	 * another write.
	 */
	public static boolean takeBusy() {
		if(busy) {
			busy = false;
			return true;
		} else
			return false;
	}
	
	/**
	 * When both flag masks are zero, the whole store is deleted. Otherwise clearSegments is called
	 * on each matching message. Errors are only logged.
	 */
	public static void deleteRecords(int requiredStatusFlags, int excludedStatusFlags) {
		busy = true;
		try {
			if(requiredStatusFlags != 0 || excludedStatusFlags != 0) {
				NmsMessage[] messages = queryRecords(requiredStatusFlags, excludedStatusFlags, null, false);
				for(int i = 0; i < messages.length; i++) {
					messages[i].clearSegments();
				}
			} else
				RecordStore.deleteRecordStore("NMS_STORE");
		} catch(Exception e) {
			Log.logException("Delete NMS store", e);
		}
	}
	
	/**
	 * Results are sorted only when a sub code is given.
	 */
	public static NmsMessage[] findRecords(int requiredStatusFlags, String subCode) {
		return queryRecords(requiredStatusFlags, 0, subCode, subCode != null);
	}
	
	/**
	 * Returns null when the store is empty or a read fails, else one message per record. When
	 * requiredStatusFlags is zero, the other criteria and sorting are ignored and every record is
	 * returned.
	 */
	public static NmsMessage[] queryRecords(int requiredStatusFlags, int excludedStatusFlags, String subCode, boolean sorting) {
		RecordStore recordStore = null;
		RecordEnumeration enumeration = null;
		NmsMessage[] messages = null;
		try {
			recordStore = RecordStore.openRecordStore("NMS_STORE", true);
			int numRecords = recordStore.getNumRecords();
			if(numRecords > 0) {
				if(requiredStatusFlags != 0) {
					query.setFilters(requiredStatusFlags, excludedStatusFlags, subCode);
					enumeration = recordStore.enumerateRecords(query, sorting ? filter : null, true);
				} else
					enumeration = recordStore.enumerateRecords(null, null, true);
				// The array is sized from the enumeration's count, so each record the enumeration
				// yields has a slot.
				int numAvailable = enumeration.numRecords();
				messages = new NmsMessage[numAvailable];
				int i = 0;
				while(enumeration.hasNextElement()) {
					int recordId = enumeration.nextRecordId();
					messages[i++] = new NmsMessage(recordStore.getRecord(recordId), recordId);
				}
			}
		} catch(Exception e) {
			// On a read error, the enumeration and store are closed first and then the store is
			// deleted, because MIDP refuses to delete a record store that is still open. A failure
			// to delete propagates unchecked.
			Log.logException("0075 Lade NMS store @", e);
			try {
				if(enumeration != null)
					enumeration.destroy();
			} catch(Exception e2) {}
			// Nulling these stops the finally block from closing them a second time.
			enumeration = null;
			try {
				if(recordStore != null)
					recordStore.closeRecordStore();
			} catch(Exception e2) {}
			recordStore = null;
			// The store is unreadable, so it is dropped
			try {
				RecordStore.deleteRecordStore("NMS_STORE");
			} catch(Exception e2) {
				throw rethrow(e2);
			}
			messages = null;
		} finally {
			try {
				if(enumeration != null)
					enumeration.destroy();
			} catch(Exception e2) {}
			try {
				if(recordStore != null)
					recordStore.closeRecordStore();
			} catch(Exception e2) {}
		}
		System.gc();
		return messages;
	}
	
	/**
	 * Export writes the raw record bytes back to back, skipping records whose leading short fails
	 * isValidFlags. Import parses that file. Any error is rethrown as GpsException.
	 */
	public static void backupToFile(boolean export) {
		RecordStore recordStore = null;
		RecordEnumeration enumeration = null;
		FileConnection connection = null;
		OutputStream output = null;
		DataInputStream input = null;
		String fileName = "NmsBackup.bin";
		busy = true;
		try {
			// The path is built first, so an error message shows the full file name once it is
			// known.
			fileName = AppDirectory.getInstance().getAppPath() + fileName;
			connection = (FileConnection)Connector.open(fileName, Connector.READ_WRITE);
			if(export) {
				// An existing file is truncated to zero bytes, so old content never trails the new
				// records.
				if(!connection.exists())
					connection.create();
				else
					connection.truncate(0);
				output = connection.openOutputStream();
				recordStore = RecordStore.openRecordStore("NMS_STORE", true);
				enumeration = recordStore.enumerateRecords(null, null, true);
				while(enumeration.hasNextElement()) {
					byte[] data = recordStore.getRecord(enumeration.nextRecordId());
					// The first two bytes of each record are read as a big-endian short, and
					// records whose short fails isValidFlags are left out of the file.
					if(NmsMessage.isValidFlags(readShortAt(0, data)))
						output.write(data);
				}
			} else {
				if(connection.exists()) {
					input = connection.openDataInputStream();
					// The store is emptied before reading, so imported messages replace the old
					// ones instead of being added to them.
					deleteRecords(0, 0);
					// Reads messages until the end of the file ends the loop; any other read error
					// fails the import
					try {
						while(true) {
							NmsMessage msg;
							msg = new NmsMessage(input);
							msg.remainingChars();
						}
					} catch(EOFException ex) {}
				}
			}
		} catch(Exception e) {
			// Every error becomes a GpsException that carries the file name and is thrown
			// unchecked through rethrow.
			throw rethrow(new GpsException("Backup failed: " + e + "(" + fileName + ")", e.getMessage()));
		} finally {
			try {
				if(enumeration != null)
					enumeration.destroy();
			} catch(Exception e2) {}
			try {
				if(recordStore != null)
					recordStore.closeRecordStore();
			} catch(Exception e2) {}
			try {
				if(output != null)
					output.close();
			} catch(Exception e2) {}
			try {
				if(input != null)
					input.close();
			} catch(Exception e2) {}
			try {
				if(connection != null)
					connection.close();
			} catch(Exception e2) {}
			System.gc();
		}
	}
	
	/**
	 * The first save adds a record and stores its new id in store; later saves overwrite that same
	 * record.
	 */
	static void saveRecord(NmsStore store, byte[] data) {
		RecordStore recordStore = null;
		busy = true;
		try {
			recordStore = RecordStore.openRecordStore("NMS_STORE", true);
			if(store.recordId != -1)
				recordStore.setRecord(store.recordId, data, 0, data.length);
			else
				store.recordId = recordStore.addRecord(data, 0, data.length);
			// The store is closed and nulled inside the try, so a failure to close is wrapped like
			// other errors and the finally block does not close it again.
			recordStore.closeRecordStore();
			recordStore = null;
		} catch(Exception e) {
			throw rethrow(new GpsException("0076 Speicher NMS @", e.toString()));
		} finally {
			try {
				if(recordStore != null)
					recordStore.closeRecordStore();
			} catch(Exception e2) {}
		}
	}
	
	static void deleteRecord(NmsStore store) {
		RecordStore recordStore = null;
		busy = true;
		try {
			recordStore = RecordStore.openRecordStore("NMS_STORE", true);
			// A message that was never saved deletes nothing. Its stored id is left unchanged
			// afterwards.
			if(store.recordId != -1)
				recordStore.deleteRecord(store.recordId);
		} catch(Exception e) {
			Log.logException("Delete NMS", e);
		} finally {
			try {
				if(recordStore != null)
					recordStore.closeRecordStore();
			} catch(Exception e) {}
		}
	}
	
	static int setRecordId(NmsStore store, int value) {
		return store.recordId = value;
	}
	
	static boolean hasRecordId(NmsStore store) {
		return store.recordId != -1;
	}

	static boolean isBusy() {
		return busy;
	}

	static boolean setBusy(boolean value) {
		return busy = value;
	}
	
	
	/**
	 * Reads a big-endian signed short, so bytes 0x01 and 0x02 give 258, and 0xFF and 0xFE give -2.
	 * data must hold offset + 1.
	 */
	public static short readShortAt(int offset, byte[] data) {
		return (short)(((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF));
	}

	/** Throws the given exception without declaring it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to the type variable is not checked at run time, so the checked exception
		// leaves without a throws clause. Callers write "throw rethrow(...)" so the compiler sees
		// the method end.
		throw (T) thrown;
	}
}
