/*
 * Adapts a byte InputStream to the Reader API by widening each byte to a char, and passes skip,
 * ready, close, mark and reset straight to the wrapped stream.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * Each byte becomes one char with no charset decoding (ISO-8859-1), so 0xE4 becomes U+00E4.
 */
final class ByteStreamReader extends Reader
{
	private InputStream input;
	/**
	 * Scratch array for read(char[],int,int). It starts at 2048 bytes and is swapped for a larger
	 * one when a bigger char array is passed.
	 */
	private byte[] buffer;

	public ByteStreamReader(final InputStream in)
	{
		buffer = new byte[2048];
		input = in;
	}

	public final int read() throws IOException
	{
		// Returns the raw byte as 0 to 255, which is already the Latin-1 char, or -1 at end of
		// stream.
		return input.read();
	}

	public final int read(final char[] cbuf) throws IOException
	{
		return read(cbuf, 0, cbuf.length);
	}

	public final int read(final char[] cbuf, final int offset, final int len) throws IOException
	{
		int result;
		if(buffer.length < cbuf.length)
			buffer = new byte[cbuf.length];

		result = input.read(buffer, 0, len);
		for(int i = 0; i < result; i++)
			cbuf[offset + i] = (char)(buffer[i] & 0xFF);

		return result;
	}

	public final long skip(final long n) throws IOException
	{
		return input.skip(n);
	}

	public final boolean ready() throws IOException
	{
		boolean result = false;
		if(input.available() > 0)
			result = true;

		return result;
	}

	public final void close() throws IOException
	{
		input.close();
	}

	public final void mark(int read)
	{
		input.mark(read);
	}

	public final void reset() throws IOException
	{
		input.reset();
	}

	public final boolean markSupported()
	{
		return input.markSupported();
	}
}
