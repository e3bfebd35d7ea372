/*
 * Base for file operations on connector URLs and bundled resources. A subclass supplies transfer,
 * and execute opens a connection according to the mode, opens the matching input or output stream,
 * calls transfer, then closes the streams and the connection. Static helpers list, create, copy,
 * rename and delete files and directories. A two-generation existence cache, keyed by lower-cased
 * path and shared by all instances, lets exists2 skip opening connections. It is updated after
 * transfers, deletes and directory creation, and cleared before bulk deletes and renames. The
 * static copy buffer and processed counter are shared, so overlapping copy or delete runs would
 * share them too.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Displayable;

public abstract class FileTask
implements FinishableTask {
	private String path;
	/**
	 * Connector mode, possibly with bits above the low byte (259, 515, 1027) that select
	 * create-only, append or read-then-delete; only the low byte reaches Connector.open.
	 */
	private int mode;
	private Object extra;
	
	/**
	 * Option bits tested in openInput; only the three-argument constructor sets them, otherwise
	 * they stay zero.
	 */
	private int flags;
	/**
	 * Current cache generation, mapping lower-cased path to Boolean; lookups fall back to
	 * existsCacheOld.
	 */
	private static Hashtable existsCache = new Hashtable(301);
	private static Hashtable existsCacheOld = new Hashtable(301);
	/**
	 * Counts cacheResult calls since the last rotation: calls at counts 0–299 fill existsCache,
	 * 300–599 fill existsCacheOld, and at 600 the tables rotate.
	 */
	private static int cacheCount = 0;
	
	private FileConnection connection;
    /**
     * Files deleted or copied in the current bulk run, used for progress text every tenth file.
     */
    private static int processedCount = 0;
    
    /**
     * 4096-byte buffer used by copyRecursive, allocated by copyFiles and released when that call
     * ends.
     */
    private static byte[] copyBuffer = null;

	
	public static ObjectComparator defaultComparator;

	
	public FileTask(String path) {
		this(path, Connector.READ);
	}

	public FileTask(String path, int mode) {
		this(path, mode, null);
	}

	public FileTask(String path, int mode, int flags) {
		this(path, mode, null);
		this.flags = flags;
	}

	private FileTask(String path, int mode, Object extra) {
		this.path = path;
		this.mode = mode;
		this.extra = null;
	}

	/**
	 * Runs execute and logs any failure together with the path instead of propagating it.
	 */
	public void run() {
		try {
			this.execute();
		} catch (Throwable e) {
			Log.logError("FILE_IO Error " + e + " " + this.path);
		}

	}

	public void runCompleted() {
	}

	/**
	 * Returns 0 when no connection was opened, as for res: and packaged paths read in a mode other
	 * than READ_WRITE.
	 */
	public final long getSize() throws IOException {
		if (this.connection == null)
			return 0L;
		return this.connection.fileSize();
	}

	/**
	 * Without a connection the stream comes from ResourceReader for packaged paths, or from class
	 * resources with the 4-character "res:" prefix removed. With a connection, existence is first
	 * checked through the cache.
	 */
	private InputStream openInput(final boolean packaged) throws IOException {
		InputStream input;
		if (this.connection == null) {
				if (packaged) {
					input = ResourceReader.openStream(this.path, null, 10);
				} else {
					input = this.getClass().getResourceAsStream(
							this.path.substring(4));
				}

				if (input == null) {
					throw new IllegalArgumentException(PathUtil.interleave(
							"0021 Konnte Datei nicht öffnen! \"@\"", new String[] { this.path }));
				}
			
		} else {

			if (exists2(path, connection) == false) {
				// flag bit 0: a missing file is not an error
				if ((flags & 1) != 0)
					return null;

				throw new IllegalArgumentException(PathUtil.interleave(
						"0021 Konnte Datei nicht öffnen! \"@\"", new String[] { this.path }));
			}
			
			input = this.connection.openInputStream();
		}
		return input;
	}

	public final void execute() throws IOException {
		InputStream input = null;
		OutputStream output = null;
		// Set only after transfer returns normally; the finally block uses it to decide whether
		// mode 1027 deletes the file.
		boolean transferred = false;

		try {
			// Any path containing ".pk" is treated as packaged and read through ResourceReader.
			boolean packaged = this.path.indexOf(".pk") != -1;

			// READ_WRITE always opens a connection, other modes only for plain file paths; masking
			// keeps the low byte, e.g. 1027 & 255 = 3.
			if (this.mode == Connector.READ_WRITE
					|| (this.path.startsWith("res:") == false && packaged == false)) {
				this.connection = (FileConnection) Connector.open(this.path,
						this.mode & 255);
			}

			switch (this.mode) {
			case Connector.READ:
				input = openInput(packaged);
				break;
			case Connector.READ_WRITE:
				// An existing file is deleted and recreated so the write starts empty; a failed
				// delete is only printed, and create is still attempted.
				if (exists2(path, connection)) {
					try	{
					this.connection.delete();
					} catch(Exception e) {
						System.out.println("Delete failed? " + e);
					}
				}
				this.connection.create();
				output = this.connection.openOutputStream();
				break;
			case 259:
				// write only if the file does not exist yet
				if (exists2(path, connection) == false) {
					this.connection.create();
					output = this.connection.openOutputStream();
					} else {
						this.connection.close();
						return;
					}
				break;
			case 1027:
				// read, the file is deleted afterwards
				input = openInput(packaged); 
				break;
			case 515:
					// append to the file, create it if missing
					if (exists2(path, connection) == false) {
						this.connection.create();
						output = this.connection.openOutputStream();
					} else {
						// Opening the output at the current file size places new bytes after the
						// existing ones.
						output = this.connection.openOutputStream(this.connection.fileSize()); 
					}
			}

			Object tmp = this.extra;

			// For READ and 1027 the output is null, and for the write modes the input is null; for
			// mode 259 on an existing file this call is never reached.
			this.transfer(input, output);
			transferred = true;

			// After a successful transfer of an opened stream the path is recorded as existing.
			if (input != null || output != null)
				cacheResult(path.toLowerCase(), true);

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Streams close first, with output flushed before close. The inner finally still
			// closes the connection, and for mode 1027 deletes the file once an existing file was
			// read completely, even if closing a stream throws.
			try {
				if (input != null)
					input.close();
				if (output != null) {
					output.flush();
					output.close();
				}
			} catch (Exception e) {
				throw e;
			} finally {
				if (this.connection != null) {
					if (this.mode == 1027 && transferred && input != null) {
						this.connection.delete();
						cacheResult(path.toLowerCase(), false);
					}
					this.connection.close();
				}
			}
		}
	}

	protected abstract void transfer(InputStream input, OutputStream output) throws IOException;

	/**
	 * Checks existence through the cache, opening a temporary connection on a miss.
	 */
	public static boolean exists3(String file) {
		return exists2(file, null);
	}
	/**
	 * Looks up the lower-cased path in the current generation, then in the old one. On a miss it
	 * asks the given connection, or opens one of its own and closes it afterwards, then caches the
	 * answer. An exception is logged and cached as "not existing".
	 */
	public static boolean exists2(String file, FileConnection connection) {
		Object result;
		boolean exists = false;
		
		String key = file.toLowerCase();
		if ((result = existsCache.get(key)) == null) {
			result = existsCacheOld.get(key);
		}

		if (result == null) {
			boolean cleanup = false;
	
			try {
				if ((cleanup = connection == null))
					connection = (FileConnection) Connector.open(file);
	
				exists = connection.exists();
			} catch (Exception e) {
				Log.writeLog("exists " + e);
			} finally {
				if (connection != null && cleanup) {
					try {
						connection.close();
					} catch (Exception e) {
					}
				}
			}
	
			cacheResult(key, exists);
		} else {
			exists = ((Boolean) result).booleanValue();
		}
		
		return exists;
	}

	/**
	 * The first 300 results go into existsCache; the next 300 go into existsCacheOld, after
	 * removing the key from existsCache so the newer answer is not shadowed; the 601st call
	 * promotes the old table to current, starts an empty old table and resets the count to 0.
	 */
	private static void cacheResult(String file, boolean exists) {
		if (cacheCount < 300) {
			cacheCount++;
			if (exists) {
				existsCache.put(file, Boolean.TRUE);
			} else {
				existsCache.put(file, Boolean.FALSE);
			}
		} else if (cacheCount < 600) {
			cacheCount++;
			existsCache.remove(file);
			if (exists) {
				existsCacheOld.put(file, Boolean.TRUE);
			} else {
				existsCacheOld.put(file, Boolean.FALSE);
			}
		} else {
			cacheCount = 0;
			existsCache = existsCacheOld;
			existsCacheOld = new Hashtable(301);
			
			if (exists) {
				existsCache.put(file, Boolean.TRUE);
			} else {
				existsCache.put(file, Boolean.FALSE);
			}
		}
		
	}

	/**
	 * Consults the cache first, then deletes recursively; every exception is swallowed.
	 */
	public static void deleteIfExists(String backupPath) {
		try {
			String file = new String(backupPath);
			if (exists2(file, null) == false)
				return;

			deleteFile(backupPath, false);
		} catch (Exception e) {
			
		}
	}

	/**
	 * Deletes recursively with no status dialog; a missing path throws InvalidPathException.
	 */
	public static void delete(String backupPath) throws Exception {
		deleteFile(backupPath, false);
	}

	public static void clearCaches() {
		existsCache.clear();
		existsCacheOld.clear();
	}

	/**
	 * Appends each child entry, hidden ones included, to list as a full URL; nothing is added when
	 * the path is missing or list returns null.
	 */
	public static void listFiles(String path, Route2 list) throws IOException {
		FileConnection fc = (FileConnection) Connector.open(path);
		try {
			if (fc.exists()) {
				final Enumeration enumeration;
				if ((enumeration = fc.list("*", true)) == null)
					return;
				while (enumeration.hasMoreElements()) {
					list.add(PathUtil.ensureTrailingSlash(path)
                            + enumeration.nextElement());
				}
			}
		} finally {
			fc.close();
		}
	}

	/**
	 * With display set, the current screen is remembered and restored in finally, even on failure.
	 * Counters and both cache tables are reset first, because deleteRecursive does not update the
	 * cache and removed paths would otherwise stay cached as existing. Entries that are null or at
	 * most one character long are skipped.
	 */
	public static void deleteFiles(final String[] files, boolean display) throws Exception {
		ScreenManager dm = null;
		Displayable displayable = null;
		if (display) {
			dm = GuiMaster.getDisplayHolder();
			displayable = dm.currentScreen;
		}

		try {
			if (files == null || files.length == 0)
				return;
			
			StatusText status = new StatusText();
			if (display)
				Dialogs.showStatusForm("Dateien", "Dateien löschen", status);
			
			processedCount = 0;
			cacheCount = 0;
			existsCache.clear();
			existsCacheOld.clear();
			
			for (int i = 0; i < files.length; i++) {
				if (files[i] == null || files[i].length() <= 1)
					continue;
				deleteRecursive(files[i], true, status);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (displayable != null)
				GuiMaster.getDisplayHolder().setScreen(displayable);
		}
	}

	public static void deleteFile(final String path, final boolean display) throws Exception {
		deleteFiles(new String[] { path }, display);
	}

	/**
	 * Creates the directory and any missing parent directories.
	 */
	public static void createDirectories(String path) throws IOException {
		// Recursion climbs through getParent until a directory exists, then creates each level on
		// the way back; the check uses a trailing slash because directory URLs end in one.
		if (exists2(PathUtil.ensureTrailingSlash(path), null))
			return;

		createDirectories(getParent(path));
		createDirectory(PathUtil.ensureTrailingSlash(path));
	}

	/**
	 * Deletes children depth-first before their directory, since JSR 75 refuses to delete a
	 * non-empty directory; only the top-level path must exist. Once status.acknowledged is set,
	 * traversal continues but nothing more is deleted.
	 */
	private static void deleteRecursive(final String path,
			final boolean mustExist, StatusText status) throws Exception {
		FileConnection fc_src = null;

		try {
			fc_src = (FileConnection) Connector.open(path, Connector.READ_WRITE);

			try {
				if (mustExist && fc_src.exists() == false)
					throw new InvalidPathException("0049 File Not found: \"@\"!", path);

				if (fc_src.isDirectory()) {
					final Enumeration enumeration = fc_src.list("*", true);
					while (enumeration.hasMoreElements()) {
						String fileName = enumeration.nextElement().toString();
						// A directory's getURL ends in a slash, and listed subdirectory names end
						// in one too, so concatenation yields child URLs.
						deleteRecursive(fc_src.getURL() + fileName, false, status);
					}
				}

				if (status.acknowledged == false) {
					fc_src.delete();
					processedCount++;
					// Progress text is updated after every tenth deletion, e.g. at 10, 20 and 30.
					if (processedCount % 10 == 0) {
						status.setText(" gelöscht:" + processedCount);
					}
				}
			} catch (Exception e) {
				throw e;
			}
		} finally {
			if (fc_src != null)
				fc_src.close();
		}
	}

	/**
	 * Creates each missing directory along the target path one segment at a time, then copies the
	 * source tree recursively, skipping entries whose lower-cased name starts with
	 * excludeFromCopy.
	 */
	public static void copyFiles(final String src_dir,
			final String trg_dir, String excludeFromCopy, boolean progessUI) throws IOException {
			if (src_dir == null || src_dir.length() == 0 || trg_dir == null || trg_dir.length() == 0)
				return;
			
			StatusText status = new StatusText();
			Dialogs.showStatusForm("Dateien", "Dateien kopieren", status);
			
			String dir = "";
			final Tokenizer tokenizer = new Tokenizer(trg_dir, "/");
			while (tokenizer.hasMoreTokens()) {
				dir += tokenizer.nextToken() + "/";
				// A segment ending in ":/" is the URL scheme, not a directory, so it gets "//"
				// appended instead of being opened.
				if (dir.endsWith(":/")) {
					dir += "//";
					continue;
				}
				FileConnection fc = (FileConnection) Connector.open(dir,
						Connector.READ_WRITE);
				try {
					if (fc.exists() == false) {
						fc.mkdir();
					}
				} finally {
					fc.close();
				}
			}

			try {
				processedCount = 0;
				// The shared buffer exists only for this copy run and is dropped in finally.
				copyBuffer = new byte[4096];
				FileConnection src_con = (FileConnection) Connector.open(src_dir,
						Connector.READ);
				FileConnection trg_con = (FileConnection) Connector.open(trg_dir,
						Connector.READ_WRITE);

				copyRecursive(src_con, trg_con, excludeFromCopy, status);
			} catch (IOException e) {
				throw e;
			} finally {
				copyBuffer= null;
			}
	}

	/**
	 * Returns at once when status is acknowledged. A directory is created on the target, and its
	 * children are copied through newly opened connection pairs. Once past the existence and read
	 * checks, both connections passed in are closed by this call in either branch.
	 */
	private static void copyRecursive(FileConnection src, FileConnection trg, String excludeFromCopy, StatusText status) throws IOException {
		if (status.acknowledged)
			return;
	
		if (src.exists() == false)
			throw new IOException("copyFiles: Can not find source: "
					+ src.getPath() + ".");

		if (src.canRead() == false)
			throw new IOException("copyFiles: No right to source: "
					+ src.getPath() + ".");

		if (src.isDirectory()) {
			try {
				if (trg.exists() == false)
					trg.mkdir();

				final Enumeration enumeration = src.list("*", true);
				while (enumeration.hasMoreElements()) {
					String fileName = enumeration.nextElement().toString();
					// The lower-cased name is compared, so excludeFromCopy only matches when given
					// in lower case.
					if (excludeFromCopy != null && fileName.toLowerCase().startsWith(excludeFromCopy))
						continue;
					
					FileConnection tr2 = (FileConnection) Connector.open(trg.getURL() + fileName, Connector.READ_WRITE);
					FileConnection src2 = (FileConnection) Connector.open(src.getURL() + fileName, Connector.READ);
					
					copyRecursive(src2, tr2, excludeFromCopy, status);
				}
			} finally {
				try {
					trg.close();
				} finally {
					src.close();
				}
			}
			return;
		}

			InputStream input = null;
			OutputStream output = null;
			
			try {
				
				// An existing target is deleted and recreated, so no old bytes remain beyond the
				// new length.
				if (trg.exists())
					trg.delete();
				trg.create();
				
				input = src.openInputStream();
				output = trg.openOutputStream();			
				
				int readed;
				boolean showProgess = false;
				long fileSize = src.fileSize();
				// Percent progress is shown only for files of at least 1,000,000 bytes. For
				// example, a 2,000,000-byte file gets 0% after the first read, then one update
				// about every 200,000 bytes.
				if (fileSize >= 1000 * 1000) {
					showProgess = true;
				}
				long sum = 0L;
				int counter = 0;
				long progress = fileSize / 10;
				// The loop ends at end of stream, or when the user acknowledges the status, in
				// which case the target keeps only the bytes copied so far.
				while ((readed = input.read(copyBuffer)) >= 0 &&
						status.acknowledged == false) {
					if (readed > 0) {
							output.write(copyBuffer, 0, readed);
					}
					
					if (showProgess) {
						if (sum > progress * counter) {
							status.setText( " kopiert:" + processedCount + "(" + counter*10 + "%)");
							counter++;
						}
						sum += readed;
					}
				}
				processedCount++;
				if (status != null && processedCount % 10 == 0) {
					status.setText( " kopiert:" + processedCount);
				}

				
			} catch (IOException e) {
					// Any IOException is replaced by one that names both URLs.
					throw new IOException(
							"copyFiles: Unable to copy file: "
								+ src.getURL() + " to " + trg.getURL());
			} finally {
					// All four closes run independently, and their errors are ignored.
					if (output != null)
						try {
							output.flush();
							output.close();
						} catch (Exception e) {}
					if (input != null)
						try {
							input.close();
						} catch (Exception e) {}
					if (trg != null)
						try {
							trg.close();
						} catch (Exception e) {}
					if (src != null)
						try {
							src.close();
						} catch (Exception e) {}
			}
	}

	public static String getName(String url) {
		if (url.endsWith("/")) {
			url = url.substring(0, url.length() - 1);
		}
		int i = url.lastIndexOf('/');
		
		if (i < 0) {
			return url;
		}
		
		return url.substring(i + 1);
	}
	
	public static String getParent(String url) {
		int i = url.lastIndexOf('/');
		
		if (i < 0) {
			return "";
		}
		
		return url.substring(0, i);
	}
	
	/**
	 * Returns false when the path already exists. Otherwise it creates the directory, caches it as
	 * existing and returns true.
	 */
	public static boolean createDirectory(String path) throws IOException {
		if (exists2(path, null))
			return false;
		
		boolean result = true;
		FileConnection fc = null;

		try {
			fc = (FileConnection) Connector.open(path, Connector.READ_WRITE);

			if (exists2(path, fc)) {
				if (fc.isDirectory())
					return false;
			}
			
			fc.mkdir();
		
			cacheResult(path.toLowerCase(), true);
			
		} finally {
			if (fc != null)
				fc.close();
		}

		return result;
	}
	
	public static void renameDirectory(String path, String newName) throws Exception {
		// Both tables are cleared because cached answers for the old and new names would be stale
		// after the rename.
		clearCaches();
		FileConnection fc = (FileConnection) Connector.open(path,
				Connector.READ_WRITE);
		try {
			if (fc.exists() == false)
				throw new InvalidPathException("0051 Rename directory \"@\" failed!\nDirectory not found!", path);
			fc.rename(newName);
		} finally {
			if (fc != null)
				fc.close();
		}
	}

	public static void copyFile(String src, String trg) throws IOException {
		new FileCopyTask(src, trg).execute();
	}
	
	/**
	 * The one-element array receives the bytes that FileReadTask stores.
	 */
	public static byte[] readBytes(final String path) throws IOException {
		final byte[][] bytes = new byte[1][];
		new FileReadTask(path, bytes).execute();
		return bytes[0];
	}
	

	/**
	 * Collects the listing into a Route2 and sorts it, then returns the array that MathUtil.sort
	 * fills from it using the given comparator.
	 */
	public static Object[] listSorted(FileConnection dir, String pattern, boolean includeHidden, ObjectComparator comparator) throws IOException {
		final Enumeration elems = dir.list(pattern, includeHidden);
		final Route2 v = new Route2();
		while (elems.hasMoreElements()) {
			final Object elem = elems.nextElement();
			v.add(elem);
		}
		v.sort();

		final Object[] files = v.toArray();
		final Object[] sorted = new Object[files.length];

		MathUtil.sort(files, sorted, 0, comparator);

		return sorted;
	}

	/**
	 * Reads the last 30000 bytes of the file and keeps at most the last 200 lines.
	 */
	public static Vector readLastLines(String path, int _maxLines) throws IOException {
		final Vector entries = new Vector();
		// Lines arrive in file order, and the task drops extras from the front, so entries holds
		// the newest lines oldest first.
		new LastLinesReadTask(path, 30 * 1000L, entries,
				200).execute();
		return entries;
	}

	static {
		new AscendingComparator();
		// Callers that use defaultComparator get descending string order.
		defaultComparator = new DescendingComparator();
	}
}
