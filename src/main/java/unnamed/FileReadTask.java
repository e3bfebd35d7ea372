/*
 * Reads a whole file into the first slot of a caller-supplied array. The array serves as the
 * result because execute returns nothing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class FileReadTask extends FileTask
{
	private final byte[][] holder;

	FileReadTask(String path, byte[][] _holder )
	{
		super(path);
		this.holder = _holder;
	}

	protected final void transfer(InputStream input, OutputStream output) throws IOException
	{
		DataInputStream dataInput = new DataInputStream(input);
		// The buffer length comes from getSize, which is the connection's file size, or 0 when no
		// connection was opened.
		this.holder[0] = new byte[(int)this.getSize()];
		dataInput.readFully(this.holder[0]);
	}
}
