/*
 * Read-only keyed record store over a directory or a packed file, with one shared instance per
 * path. The constructor picks a storage mode from the path or the directory contents and loads
 * properties from X.bin. Depending on the Mode property, it also obtains a cipher that decrypts
 * record data. A lookup starts at block offset 0 and descends through index blocks in findRecord
 * until an offset passes FileBrowser.hasMaskBits. readRecords then loads that block into a doubly
 * linked RecordNode chain and stores the block's prevOffset and nextOffset in fields, which
 * PrefixRecordIterator reads to move into the neighbouring blocks.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public  final class FileRecordStore
{
	private String path;
	private int mode;
	/**
	 * Cache of opened stores keyed by the exact path string; entries stay until clearCache runs.
	 */
	private static Hashtable openStores = new Hashtable();
	private int recordCount = 0;
	/**
	 * Neighbour block offsets of the block most recently loaded by readRecords;
	 * PrefixRecordIterator treats -1 as no neighbour.
	 */
	int prevOffset, nextOffset;
	/**
	 * Head of the chain built by the last readRecords call; the next call cuts its links.
	 */
	private RecordNode firstRecord;
	private PropertyMap properties = new PropertyMap();
	/**
	 * Stays null unless the Mode property is 1 or 3; when set, every record payload is decrypted
	 * with it.
	 */
	private XorCipher cipher = null;

	/**
	 * Synchronized so threads opening the same path share one instance; if the constructor throws,
	 * nothing is cached and the next call tries again.
	 */
	public static synchronized FileRecordStore open(String path)
	{
		FileRecordStore fr = (FileRecordStore) openStores.get(path);
		if (fr == null)
		{
			fr = new FileRecordStore(path);
			openStores.put(path, fr);
		}
		return fr;
	}

	public static void clearCache()
	{
		if (openStores != null)
			openStores.clear();
	}

	

	private FileRecordStore(String path)
	{

		FileConnection fc = null;
		try
		{
			// Opened read-only only to check existence and list entries; the finally below closes
			// it.
			fc = (FileConnection) Connector.open(path,
					Connector.READ);
			if (!fc.exists())
			{
				throw new Exception("FileRecordStore on " + path
						+ " does not exist");
			}
			this.path = path;
			
			
				// A .pk file gives mode 2. Otherwise the first directory entry ending in .bk (mode
				// 1) or .bin (mode 0) decides, and with neither the mode stays 0.
				if (this.path.endsWith(".pk") || this.path.endsWith(".PK"))
				{
					this.mode = 2;
					if (ResourceReader.instance != null)
					{
						ResourceReader.instance.clearIndex();
					}
				}
				else
				{
					if (!fc.isDirectory())
					{
						throw new Exception(
								"FileRecordStore on " + path
										+ " does not exist");
					}
					Enumeration e = fc.list();
					this.mode = 0;
					while (e.hasMoreElements())
					{
						String f2 = (String) e.nextElement();
						if (f2.endsWith(".bk")
								|| f2.endsWith(".BK"))
						{
							this.mode = 1;
							break;
						}
						if (f2.endsWith(".bin")
								|| f2.endsWith(".BIN"))
						{
							this.mode = 0;
							break;
						}
					}
				}
			
			
			ResourceStream input = null;
			String file = null;
			int subCode = 0;
			try
			{
				// A missing or unreadable property file is only logged, which leaves properties
				// empty, so Mode reads as 0 and no cipher is set.
				file = PathUtil.joinPath(
						this.path, "X.bin");
				input = ResourceReader
						.openStream(file, null, this.mode|8);
				
				if (input != null)
				{
					this.properties.readFrom(input);
					
				}
				else
				{
					Log.logError(subCode + "Property file not found \""
							+ file + "\"!");
					
				}
			}
			catch (Exception e)
			{
				Log.logError(1 + "Property file not found "
						+ '"' + file + '"' + '!');
				
			}
			finally
			{
				try
				{
					if (input != null)
						input.close();
					
				}
				catch (Exception e)
				{
				}
			}
			// getIntOrZero makes an absent Mode key behave like 0, which means no decryption.
			int mode = this.properties.getIntOrZero("Mode");
			if (mode == 3)
			{
				// Mode 3 gets the key from the hex ContentId property and Mode 1 asks for a key
				// with no content id; in either case a null key aborts construction.
				String cid = (String) this.properties.get("ContentId");
				this.cipher = LicenseManager.getInstance()
						.getKeyBuffer(PathUtil.fromHex(cid));
				if (this.cipher == null)
				{
					throw new Exception(
							"0134 Du hast noch keine Lizenz. Bitte öffne zuerst die dazugehörige Karte um eine Lizenz zu beantragen!");
			
				}
			}
			else if (mode == 1)
			{
					this.cipher = LicenseManager
						.getInstance().getKeyBuffer(null);
				if (this.cipher == null)
				{
					throw new Exception(
									"0134 Du hast noch keine Lizenz. Bitte öffne zuerst die dazugehörige Karte um eine Lizenz zu beantragen!");
				
				}
			}
			

		}
		catch (Throwable t)
		{
			// Any failure, including checked exceptions, reaches open unchecked, so the store is
			// not cached.
			throw throwUnchecked(t);
		}
		finally
		{
			IoUtils.closeQuietly(fc);
		}
	}

	/**
	 * Maps some umlauts to plain letters before trimming. It starts with an empty iterator and
	 * replaces it with one positioned in the located block only when findRecord finds a block.
	 */
	public final RecordIterator search(String keyPrefix)
	{
		String key = keyPrefix;
		StringBuffer sb = new StringBuffer();
		for (int i = 0, si = key.length(); i < si; i++)
		{
			char ch = key.charAt(i);
			switch (ch)
			{
			case 'Ä':
				sb.append('A');
				break;
			case 'Ö':
				sb.append('Ö');
				break;
			case 'Ü':
				sb.append('U');
				break;
			case 'ä':
				sb.append('A');
				break;
			case 'ö':
				sb.append('ö');
				break;
			case 'ü':
				sb.append('u');
				break;
			case 'ß':
				sb.append('s');
				break;
			default:
				sb.append(ch);
			}
		}
		key = sb.toString();
		PrefixRecordIterator it = new PrefixRecordIterator(this, null, key);

		if (key == null)
		{
			throw new NullPointerException();
		}
		key = key.trim();
		
		int recordPosition = -1;
		if ((recordPosition = findRecord(key, 0)) != -1)
		{
			RecordNode node = readRecords(recordPosition);
			it = new PrefixRecordIterator(this, node, key);
		}
		return it;
	}

	/**
	 * Cursor form of search for LocationSearchForm: starts at the block holding key, if any.
	 */
	public final SearchCursor openRecord(String key)
	{
		// Unlike search, the key is only trimmed; no umlauts are mapped.
		key = key.trim();
		int recordPosition = findRecord(key, 0);
		return new SearchCursor(this, recordPosition != -1 ? readRecordFrom(this, recordPosition) : null, key);
	}

	/**
	 * Reads the block at recordOffset, as readRecords does, into a list of LinkedRecord.
	 */
	static LinkedRecord readRecordFrom(FileRecordStore store, int recordOffset)
	{
		// Copies the node chain into a new LinkedRecord list, so the result keeps its links when a
		// later readRecords cuts the store's chain; an empty block gives null.
		LinkedRecord first = null, last = null;
		for (RecordNode node = store.readRecords(recordOffset); node != null; node = node.next)
		{
			LinkedRecord record = new LinkedRecord(node.getKey(), node.getData());
			if (last == null)
			{
				first = record;
			}
			else
			{
				last.next = record;
				record.previous = last;
			}
			last = record;
		}
		return first;
	}

	/**
	 * Block layout: int prevOffset, int recordCount, then records (UTF key, int length, bytes),
	 * then int nextOffset after the recordCount-th record.
	 */
	RecordNode readRecords(int recordOffset)
	{
		FileRecordStore fres = this;
		// Cuts the next and previous links of the chain built by the previous call before a new
		// chain is built.
		if (fres.firstRecord != null)
		{
			RecordNode n = fres.firstRecord;
			for (RecordNode next = fres.firstRecord.next; next != null; next = next.next)
			{
				n.next = null;
				next.previous = null;
				n = next;
			}
		}
		int recNo = 0;
		ResourceStream resourceInput = openRecordFile(recordOffset);
		ResourceStream input = resourceInput;
		fres = this;
		try
		{
			fres.prevOffset = input.readInt();
			fres.recordCount = input.readInt();
		}
		catch (IOException e)
		{
			
			e.printStackTrace();
		}
		RecordNode recordNode = null;
		RecordNode firstRecord = null;
		fres = this;
		try
		{
			recordNode = readRecord(resourceInput);
			recNo++;
			fres.firstRecord = recordNode;
			firstRecord = recordNode;
			// With recordCount 1, nextOffset follows the first record directly. With 3, the loop
			// reads and links two more records, then reads nextOffset.
			if (recordNode != null && recNo >= fres.recordCount)
			{
				fres.nextOffset = resourceInput.readInt();
			}
			else if (recordNode != null)
			{
				while ((recordNode = readRecord(resourceInput)) != null)
				{
					recNo++;
					firstRecord.next = recordNode;
					recordNode.previous = firstRecord;
					firstRecord = recordNode;
					if (recNo >= fres.recordCount)
					{
						fres.nextOffset = resourceInput.readInt();
						break;
					}
				}
			}
		}
		catch (Throwable t)
		{
			Log.logException("FREI.readAllRecords() rec["
					+ recNo + "]", t);
			throw new RuntimeException(
					"error during read from din");
		}
		finally
		{
			try
			{
				if (resourceInput != null)
					resourceInput.close();
			}
			catch (Exception e)
			{
				Log
						.logException(
								"FREI.readAllRecords() rec["
										+ recNo + "]",
								e);
			}
		}
		return fres.firstRecord;
	}

	private RecordNode readRecord(ResourceStream input)
	{
		RecordNode recordNode=null;
		try
		{
			if (input != null)
			{
				String key = input.readUtf();
				byte[] buffer = new byte[input.readInt()];
				input.read(buffer);
				// The cipher position is reset for each record, so every payload decrypts from the
				// start of the key stream, independent of the other records.
				if (this.cipher != null)
				{
					this.cipher.resetPosition();
					this.cipher.decrypt(buffer, 0,
							buffer.length);
				}
				 recordNode = new RecordNode(key, buffer);
				
			}

			return recordNode;
		}
		catch (Throwable t)
		{
			Log.logException("FREI.readRecord()", t);
			throw new RuntimeException(
					"error during read from din " + t);
		}
	}

	/**
	 * Index block layout: int prev, int count, count pairs of (UTF key, int offset), then a
	 * trailing int offset. The offset of the first key that compareNames ranks at or after the
	 * search key is taken, otherwise the trailing offset. For example, if "B" ranks before "C" and
	 * "D" after it, searching "C" takes D's offset. A masked offset ends the descent; any other
	 * offset is searched recursively, and a missing file or read error returns -1.
	 */
	private int findRecord(String key, int start)
	{
		ResourceStream input = openRecordFile(start);
		if (input == null)
		{
			return -1;
		}
		try
		{
			int prev = input.readInt();
			int num = input.readInt();
			String centryKey = null;
			int entryOffset = 0, i;
			int compareResult = 0;
			for (i = 0; i < num; i++)
			{
				centryKey = input.readUtf();
				entryOffset = input.readInt();
				compareResult = DirectoryListing.compareNames(
						centryKey, key);
				if (compareResult >= 0) break;
			}
			if (i == num) entryOffset = input.readInt();
			input.close();
			if (FileBrowser.hasMaskBits(entryOffset))
			{
				return entryOffset;
			}
			return findRecord(key, entryOffset);

		}
		catch (Throwable t)
		{
			Log.logError("FREI.readRecord()");
			try
			{
				input.close();
			}
			catch (Exception e)
			{
			}
			return -1;
		}
	}

	/**
	 * Maps an offset to a .bin file under path. For a masked offset, bits 26-30 name a
	 * subdirectory and bits 21-25 the file, both in hex, so 0x0C200000 would give /3/1.bin; other
	 * offsets use only offset >> 26. Outside mode 2 the leading slash is dropped, and an open
	 * failure is logged and returns null.
	 */
	private  ResourceStream openRecordFile(int offset)
	{
		ResourceStream input = null;
		try
		{
			if (FileBrowser.hasMaskBits(offset))
			{
				int offset2 = offset;
				String fname = "/"+ Integer.toHexString((offset2 & 0x7C000000) >> 26)
						+ "/"+ Integer.toHexString((offset2 & 0x03E00000) >> 21) + ".bin";
				input = ResourceReader
						.openStream(this.path
								+ ((this.mode != 2 && fname
										.startsWith("/")) ? fname
										.substring(1) : fname),
								null, this.mode | 8);
			}
			else
			{
				String fname = "/"
						+ Integer.toHexString(offset >> 26) + ".bin";
				input = ResourceReader
						.openStream(this.path
								+ ((this.mode != 2 && fname
										.startsWith("/")) ? fname
										.substring(1) : fname),
								null, this.mode | 8);
			}
		}
		catch (Exception e)
		{
			Log.logException("openFile()", e);
		}
		return input;
	}

	// rethrows any throwable without declaring checked exceptions
	private static <T extends Throwable> RuntimeException throwUnchecked(Throwable t) throws T
	{
		// Casting to the type parameter lets checked exceptions escape without a throws clause;
		// callers write throw throwUnchecked(t) so the compiler sees the path end.
		throw (T) t;
	}

}
