package unnamed;

import java.io.IOException;

/**
 * ResourceStream that either XOR-decodes the first four bytes
 * or replaces them with a JPEG header, depending on the mode.
 */
public final class XorImageStream extends ResourceStream {

    /**
     * JPEG header magic bytes: 0xFF 0xD8 0xFF 0xE0
     */
    private static final int[] jpegHeader = {255, 216, 255, 224};

    /**
     * XOR key bytes for decoding XOR-masked headers
     */
    private static final int[] xorKey = {0, 0, 0, 0};

    /**
     * Position in the header arrays for incremental application
     */
    private int keyPos = 0;

    /**
     * Mode: 1 = XOR decode, otherwise JPEG header injection
     */
    private int mode;

    /**
     * Applies the XOR decoding in-place to the first 4 bytes of a buffer.
     * @param buf the byte array to decode (modified in place)
     */
    public static void applyXorHeader(byte[] buf) {
        // Buffers under four bytes stay unchanged. XOR is its own inverse, so two applications
        // restore the input.
        if (buf.length >= xorKey.length) {
            buf[0] = (byte)(buf[0] ^ xorKey[0]);
            buf[1] = (byte)(buf[1] ^ xorKey[1]);
            buf[2] = (byte)(buf[2] ^ xorKey[2]);
            buf[3] = (byte)(buf[3] ^ xorKey[3]);
        }
    }

    /**
     * Mode 1 XORs the first four bytes, and any other value overwrites them with the JPEG header.
     */
    public XorImageStream(int mode) {
        this.mode = mode;
    }

    /**
     * keyPos is shared with the array read, so mixing both read forms still alters only the first
     * four bytes of the stream.
     */
    public final int read() throws IOException {
        int c;
        if (bytesRead < limit) {
            if ((c = stream.read()) == -1) {
                return c;
            }
            if (mode == 1) {
                if (keyPos < xorKey.length) {
                    c ^= xorKey[keyPos++];
                }
            } else if (keyPos < jpegHeader.length) {
                c = jpegHeader[keyPos++];
            }
            ++bytesRead;
            return c;
        }
        return -1;
    }

    public final int read(byte[] buf, int offset, int length) {
        try {
            int count;
            if (bytesRead < limit) {
                // A count of 0 is passed back unchanged.
                if ((count = stream.read(buf, offset, length)) <= 0) {
                    return count;
                }
                bytesRead += count;
                if (mode == 1) {
                    int i = 0;
                    while (keyPos < xorKey.length && i < count) {
                        buf[offset++] ^= (byte)xorKey[keyPos++];
                        ++i;
                    }
                } else {
                    int i = 0;
                    while (keyPos < jpegHeader.length && i < count) {
                        buf[offset++] = (byte)jpegHeader[keyPos++];
                        ++i;
                    }
                }
                return count;
            }
            return -1;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Applies the same four-byte change to the whole array at once and leaves keyPos untouched.
     * Arrays under four bytes are returned unchanged in both modes.
     */
    public final byte[] readAll() {
        try {
            byte[] data = super.readAll();
            if (mode == 1) {
                applyXorHeader(data);
            } else if (data.length >= xorKey.length) {
                data[0] = (byte)jpegHeader[0];
                data[1] = (byte)jpegHeader[1];
                data[2] = (byte)jpegHeader[2];
                data[3] = (byte)jpegHeader[3];
            }
            return data;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Rethrows a throwable without requiring it to be declared
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
