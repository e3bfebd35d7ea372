package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * An InputStream that decrypts the leading bytes of a resource while streaming.
 * uses xor with a keystream
 */
public final class CryptInputStream extends ResourceStream
{
	// single byte crypt buffer
	private byte[] buffer = new byte[1];

	// number of leading bytes that are encrypted
	private int limit2 = 512;
	private Sha1Cipher cipher = null;

	/* shared cipher; the key is only reloaded when the mode changes */
	private static Sha1Cipher sharedCipher = null;
	private static int lastMode = -1;

	private static Sha1Cipher initCipher(int mode2, byte[] key2, int key3)
	{
        if (sharedCipher == null) {
            sharedCipher = new Sha1Cipher();
        }
        try {
            Sha1Cipher cipher = sharedCipher;
            int lastMode2 = lastMode;
            lastMode = mode2;
            switch (mode2) {
                case 3:
                    // key from the stored license
                    LicenseManager.getInstance().fillKeyBuffer(cipher, key2);
                    break;
                case 1:
                    if (lastMode2 != 1) {
                        cipher.setKey(KeyDeriver.deriveKey(null).iv, 0);
                    }
                    break;
                case 4:
                    if (lastMode2 != 4) {
                        cipher.setKey(KeyDeriver.deriveKey(key2).iv, 0);
                    }
                    break;
            }
        } catch (Exception e) {
    	}
        return sharedCipher;
	}

	private CryptInputStream(DataInputStream inputStream, int mode, byte[] region, int size)
	{
		this.stream = null;
		cipher = initCipher(mode, region, size);
		cipher.resetPosition();
	}

	public CryptInputStream(int mode, byte[] region, int size)
	{
		this(null, mode, region, size);
	}

	/** {@inheritDoc} */
	public final int read()
	{
        int len;
		try {
			if( bytesRead >= limit ) {
				return -1;
			}
			len = stream.read();
			if( len == -1 ) {
				return len;
			}

			if( limit2 <= 0 || bytesRead < limit2 ) {

				// only xor
				buffer[0] = (byte)len;
				cipher.applyKeystream( buffer, 0, 1 );
				len = buffer[0] & 0xff;
			}
			bytesRead++;
			return len;
		} catch (IOException err) {
			throw sneakyThrow(err);
		}
	}

	public final int read(byte[] buf, int off, int len)
	{
		int c;

		try {
			if (bytesRead >= limit) return -1;

			// read no further than the limit
			c = limit-bytesRead;
			len = stream.read(buf, off, len>c? c:len );
			if (len <= 0)  {
				return len;
			}
			c = len;
			if ( limit2 >= 0 ) {
				if( (limit2 - bytesRead)  < c ) {
					c = limit2-bytesRead;
				}
			}
			if( c > 0 ) {
				cipher.applyKeystream(buf, off, c );
			}

			bytesRead += len;
			return len;
		} catch (IOException err) {
			throw sneakyThrow(err);
		}
	}


	/** {@inheritDoc} */
	public final byte[] readAll()
	{
        byte[] buf;
        int c;

		try {
			if (data != null)
				buf = data;
			else
				buf = super.readAll();

			c = buf.length;
			// maybe exceeded encrypted area ?
			if ( limit2 >= 0 ) {
				if ((limit2 - bytesRead) < c )
				{
					c = limit2 - bytesRead;
				}
			}
			if (c > 0) {
				cipher.applyKeystream(buf, 0, c);
			}
			bytesRead += buf.length;

		} catch (Exception err)	{
			throw sneakyThrow(err);
		}
		return buf;
	}

	/** rethrows a checked exception without declaring it */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
