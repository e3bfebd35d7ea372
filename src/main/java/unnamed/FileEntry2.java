/*
 * Holds the size, last-modified time, absolute file URL and root-relative path of one file, all
 * read from an open FileConnection, and formats them as one line of text.
 */
package unnamed;

import java.io.IOException;
import java.util.Date;

import javax.microedition.io.file.FileConnection;

public final class FileEntry2 {
	public String relativePath;
	private long size, lastModified;
	public String url;

	public FileEntry2(int rootLength, FileConnection file) throws IOException {
		this.size = file.fileSize();
		this.lastModified = file.lastModified();

		String path = PathUtil.ensureTrailingSlash(file.getPath()) + file.getName();
		if (path.startsWith("/") == false) {
			path = "/" + path;
		}

		this.url = "file://" + path;
		this.relativePath = this.url.substring(rootLength);
	}

	public final String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(this.relativePath);
		buffer.append(" size: ").append(Long.toString(this.size));
		buffer.append(" changed: ").append(Long.toString(this.lastModified)).append(" ").append(new Date(this.lastModified).toString());
		return buffer.toString();
	}
}
