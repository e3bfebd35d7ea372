/*
 * Walks one or more root folders and collects a FileEntry2 for each file found. Entries are kept
 * in scan order in entries and by root-relative path in entriesByPath. Each root sets root and
 * rootLength before its scan, so relative paths are computed against the root that contains them.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class FileTree {
	public Vector entries = new Vector();
	private Hashtable entriesByPath = new Hashtable();

	private int rootLength;
	private int maxDepth = -1;
	private String root;

	FileTree() {
	}

	public FileTree(int depth, String[] folders) throws Exception {
		final int length = folders.length;
		// With maxDepth 1, a root (depth 0) and its direct subfolders (depth 1) are listed, so
		// files in the root and in its direct subfolders are collected.
		maxDepth = 1;

		for (int i = 0; i < length; i++) {
			root = PathUtil.ensureTrailingSlash(folders[i]);
			rootLength = root.length();
			scan(root, 0);
		}
	}

	public final FileEntry2 getEntry(int index) {
		return (FileEntry2) this.entries.elementAt(index);
	}

	private void scan(String url, int depth) throws Exception {
		FileConnection fc = (FileConnection) Connector.open(url,
				Connector.READ);
		try {

			if (fc == null)
				throw new Exception("Opening folder/file: \""
						+ url + "\" failed!");

			if (fc.exists() == false)
				return;

			if (fc.isDirectory()) {
				if (maxDepth < 0 || depth <= maxDepth) {
					for (Enumeration e = fc.list(); e.hasMoreElements(); ) {
						final String sub = (String) e.nextElement();
						// fc.list() without arguments omits hidden entries.
						scan(PathUtil.ensureTrailingSlash(url) + sub,	depth+1);
					}
				}
			} else {
					final FileEntry2 entry = new FileEntry2(
							this.rootLength, fc);
					this.entries.addElement(entry);
					// A duplicate relative path from a later root replaces the earlier lookup
					// entry, while entries keeps both.
					this.entriesByPath.put(entry.relativePath, entry);
			}
		} finally {
			if (fc != null)
				fc.close();
		}
	}

	public final String toString() {
		final StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < this.entries.size(); i++) {
			buffer.append(this.getEntry(i) + "\n");
		}

		return buffer.toString();
	}

}
