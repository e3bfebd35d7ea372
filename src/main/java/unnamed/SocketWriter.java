/*
 * Wraps a socket's output stream in an OutputStreamWriter using the platform default encoding.
 * Every write method flushes at once, so each call is sent immediately. The constructor and
 * write(String) rethrow checked exceptions unchecked, while the other methods declare IOException.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.microedition.io.SocketConnection;

/**
 * Writer for a Socket-Connection that flushes after every write.
 */
public final class SocketWriter extends Writer
{
	private OutputStreamWriter writer;

	/**
	 * Creates a Writer to write to a Socket Connection.
	 */
	public SocketWriter(SocketConnection con, Logger log)
	{
		try {
			writer = new OutputStreamWriter(con.openOutputStream());
		} catch (IOException err) {
			throw sneakyThrow(err);
		}
	}

	public final void write(char cbuf[]) throws IOException
	{
		writer.write(cbuf);
		writer.flush();
	}

	public final void write(char cbuf[], int off, int len) throws IOException
	{
		writer.write(cbuf, off, len);
		writer.flush();
	}

	public final void write(int c) throws IOException
	{
		writer.write(c);
		writer.flush();
	}

	public final void write(String str)
	{
		try {
			writer.write(str);
			writer.flush();
		} catch (Throwable err) {
			throw sneakyThrow(err);
		}
	}

	public final void write(String str, int off, int len) throws IOException
	{
		writer.write(str, off, len);
		writer.flush();
	}

	public final void close() throws IOException
	{
		// Closing the OutputStreamWriter also closes the socket's output stream.
		writer.close();
	}

	public final void flush() throws IOException
	{
		writer.flush();
	}

	/** rethrows a checked exception without declaring it */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
