/*
 * Copies one file to another. The inherited execute opens the source for reading, and transfer
 * hands that input stream to a StreamCopyTask, which writes it to the target path.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;

final class FileCopyTask extends FileTask {
	private final String target;

	FileCopyTask(String path, String target) {
		super(path);
		this.target = target;
	}

	protected final void transfer(InputStream input, OutputStream output) throws IOException {
		new StreamCopyTask(this, this.target, Connector.READ_WRITE, input)
				.execute();
	}
}
