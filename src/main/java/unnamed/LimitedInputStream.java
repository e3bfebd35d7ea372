package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UTFDataFormatException;

/**
 * Input stream that returns no more data once `position` reaches `limit`. acquire() and close()
 * share one class-wide lock, so only one opened instance holds it at a time.
 */
public class LimitedInputStream extends InputStream {
	
	protected DataInputStream stream;
	/**
	 * Stays unbounded until init() sets a limit.
	 */
	protected int limit = Integer.MAX_VALUE;
	protected int position;
	private boolean releaseOnClose;
	private boolean opened;
	/**
	 * Shared by all instances and only changed while holding `lock`.
	 */
	private static boolean locked;
	private static final Object lock = new Object();
	
	final void init(DataInputStream stream, int limit) {
		this.stream = stream;
		this.limit = limit;
	}
	
	public final boolean isDetached() {
		return stream == null;
	}
	
	/**
	 * Does nothing if this instance is already opened. Otherwise it waits up to four times, 5 s
	 * each, for the lock. If the lock is still held after the loop, the call fails with
	 * IOException, thrown unchecked.
	 */
	public final void acquire(boolean releaseOnClose) {
		try {
			if(!opened) {
				synchronized(lock) {
					// Waits at most four times for another stream to release the shared lock
					int i = 4;
					while(locked && i > 0) {
						lock.wait(5000);
						i--;
					}
					if(locked)
						throw new IOException("Stream timeout!");
					locked = true;
				}
				opened = true;
				this.releaseOnClose = releaseOnClose;
			}
		} catch(Throwable t) {
			throw rethrow(t);
		}
	}

	public int read() throws IOException {
		if(position >= limit)
			return -1;
		// End of the underlying stream returns -1 without moving `position`.
		int i = stream.read();
		if(i == -1)
			return i;
		position++;
		return i;
	}
	public int read(byte[] b, int off, int len) throws IOException {
		if(position >= limit)
			return -1;
		// Caps the request at the bytes left, e.g. limit 100, position 90, len 50 reads at most
		// 10.
		int remaining = limit - position;
		int i = stream.read(b, off, len > remaining ? remaining : len);
		if(i <= 0)
			return i;
		position += i;
		return i;
	}
	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}
	
	/**
	 * Only an opened instance counts its consumed bytes into RecordCache.filePos and releases the
	 * lock. A second close does nothing.
	 */
	public final void close() {
		if(opened) {
			synchronized(lock) {
				RecordCache.filePos += position;
				if(releaseOnClose)
					RecordCache.close();
				locked = false;
				lock.notify();
			}
			opened = false;
		}
	}
	
	public final void mark(int readlimit) {
		stream.mark(readlimit);
	}
	
	public final void reset() throws IOException {
		// Rewinds the count to 0, whatever the mark was.
		position = 0;
		stream.reset();
	}
	
	/**
	 * Reports bytes left before the limit, not what the underlying stream has ready.
	 */
	public final int available() {
		return limit - position;
	}
	
	public final long skip(long n) throws IOException {
		// Never skips past the limit, and counts only what the underlying stream skipped.
		long skipped = stream.skip(n > limit - position ? limit - position : n);
		position += (int) skipped;
		return skipped;
	}
	
	public final boolean markSupported() {
		return false;
	}
	
	public final int readInt() throws IOException {
		// Does not check the limit; the 4 bytes are only counted.
		position += 4;
		return stream.readInt();
	}
	
	/**
	 * Reads a length-prefixed modified UTF-8 string as DataInputStream does, e.g. a 3-byte body
	 * advances position by 5.
	 */
	public final String readUTF() throws IOException {
		int utflen = stream.readUnsignedShort();
		position += 2 + utflen;
		byte[] bytearr = null;
		char[] chararr = null;
		bytearr = new byte[utflen];
		chararr = new char[utflen];
		int c, char2, char3;
		int count = 0;
		int chararr_count=0;
		stream.readFully(bytearr, 0, utflen);
		// Fast path that copies leading ASCII bytes one-to-one.
		while (count < utflen) {
			c = bytearr[count] & 255;
			if (c > 127) break;
			count++;
			chararr[chararr_count++]=(char)c;
		}
		while (count < utflen) {
			c = bytearr[count] & 255;
			switch (c >> 4) {
			case 0: case 1: case 2: case 3: case 4: case 5: case 6: case 7:
				/* 0xxxxxxx*/
				count++;
				chararr[chararr_count++]=(char)c;
				break;
			case 12: case 13:
				/* 110x xxxx   10xx xxxx*/
				count += 2;
				if (count > utflen) throw new UTFDataFormatException("malformed input: partial character at end");
				char2 = bytearr[count-1];
				if ((char2 & 0xC0) != 0x80) throw new UTFDataFormatException("malformed input around byte " + count);
				chararr[chararr_count++]=(char)(((c & 0x1F) << 6) | (char2 & 0x3F));
				break;
			case 14:
				/* 1110 xxxx  10xx xxxx  10xx xxxx */
				count += 3;
				if (count > utflen) throw new UTFDataFormatException("malformed input: partial character at end");
				char2 = bytearr[count-2];
				char3 = bytearr[count-1];
				if (((char2 & 0xC0) != 0x80) || ((char3 & 0xC0) != 0x80)) throw new UTFDataFormatException("malformed input around byte " + (count-1));
				chararr[chararr_count++]=(char)(((c     & 0x0F) << 12) | ((char2 & 0x3F) << 6)  | ((char3 & 0x3F) << 0));
				break;
			// A continuation byte in lead position, or a 1111 lead byte, is rejected, so 4-byte
			// sequences are not accepted.
			default:
				/* 10xx xxxx,  1111 xxxx */
				throw new UTFDataFormatException("malformed input around byte " + count);
			}
		}
		// The number of chars produced may be less than utflen
		return new String(chararr, 0, chararr_count);
	}

	/** Throws the given exception without declaring it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
