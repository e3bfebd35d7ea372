/*
 * Writes the bytes of a given source stream into a freshly recreated file. The inherited execute
 * opens the target in READ_WRITE mode, and transfer pumps the source into its output in 2048-byte
 * chunks until end of stream.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;

final class StreamCopyTask extends FileTask {
	private final InputStream source;

	StreamCopyTask(FileCopyTask parent, String path, int mode,
			InputStream source) {
		super(path, Connector.READ_WRITE);
		this.source = source;
	}

	protected final void transfer(InputStream input, OutputStream output) throws IOException {
		int transfered = 0;
		byte[] buffer = new byte[2048];
		
		while (true) {
			transfered = this.source.read(buffer);
			// A read of 0 bytes is retried; only -1 ends the loop.
			if (transfered > 0) {
				output.write(buffer, 0, transfered);
			} else if (transfered == -1) {
				break;
			}
		}
	}
}
