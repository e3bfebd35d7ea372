/*
 * Reads the final part of a file as text lines. Transfer skips everything before the last tailSize
 * bytes, drops the partial first line, appends the remaining lines to the shared vector and trims
 * it to the newest maxLines.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Vector;

final class LastLinesReadTask
extends FileTask {
	private final long tailSize;
	private final Vector lines;
	private final int maxLines;

	LastLinesReadTask(final String path, final long _tailSize, final Vector _lines, final int _maxLines) {
		super(path);
		this.tailSize = _tailSize;
		this.lines = _lines;
		this.maxLines = _maxLines;
	}

	protected final void transfer(InputStream input, OutputStream output) throws IOException {
		final long fileSize = this.getSize();
		// E.g. a 50,000-byte file with tailSize 30,000 skips 20,000 bytes; a file smaller than the
		// tail gives a negative skip and is read whole.
		long skip = this.tailSize < 0 ? 0 : fileSize - this.tailSize;
		if (skip > 0) {
			long remaining = skip;
			while (remaining > 0) {
				long skipped = input.skip(remaining);
				// skip may return 0 before the end, so a single byte is read to make progress or
				// to detect end of stream.
				if (skipped <= 0) {
					if (input.read() < 0)
						break;
					skipped = 1;
				}
				remaining -= skipped;
			}
		}
		String line = null;
		final LineReader reader = new LineReader(new InputStreamReader(input));
		// the first line after skipping is usually incomplete
		if (skip > 0)
			reader.readLine();
		
		while ((line = reader.readLine()) != null) {
			this.lines.addElement(line);
		}
		
		reader.close();

		int extra = 0;
		// Removing at index 0 drops the oldest lines; a maxLines of 0 or less keeps all lines.
		if (this.maxLines > 0 && (extra = this.lines.size() - this.maxLines) > 0) {
			for (int i = 0; i < extra; i++)
				this.lines.removeElementAt(0);
		}
	}
}
