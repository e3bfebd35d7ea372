/*
 * Filters reads within the position and limit inherited from LimitedInputStream and rewrites only
 * the first bytes read. Mode 1 XORs them with xorKey, and any other mode replaces them with
 * plainHeader. keyPos counts the rewritten bytes across both read methods, so single and bulk
 * reads can be mixed. After the table's length, bytes pass through unchanged.
 */
package unnamed;

import java.io.IOException;

public final class XorFilterInputStream extends LimitedInputStream {
    private int mode;
    private static int[] plainHeader;
    private int keyPos = 0;
    private static int[] xorKey;
    
    public XorFilterInputStream(final int mode) {
        this.mode = mode;
    }
    
    @Override
    public final int read() throws IOException {
        if (this.position < this.limit) {
            int read;
            if ((read = this.stream.read()) == -1) {
                return read;
            }
            if (this.mode == 1) {
                if (this.keyPos < XorFilterInputStream.xorKey.length) {
                    read ^= XorFilterInputStream.xorKey[this.keyPos++];
                }
            }
            else if (this.keyPos < XorFilterInputStream.plainHeader.length) {
                // In this mode the source byte is discarded rather than combined.
                read = XorFilterInputStream.plainHeader[this.keyPos++];
            }
            ++this.position;
            return read;
        }
        return -1;
    }
    
    @Override
    public final int read(final byte[] array, int n, int n2) throws IOException {
        if (this.position < this.limit) {
            final int read;
            // End of stream or a zero-length read is returned as it is, leaving position and
            // keyPos unchanged.
            if ((read = this.stream.read(array, n, n2)) <= 0) {
                return read;
            }
            // position advances by the bytes actually read, which can be fewer than n2.
            this.position += read;
            if (this.mode == 1) {
                for (int i = 0; this.keyPos < XorFilterInputStream.xorKey.length && i < read; ++i) {
                    final int n3 = n;
                    ++n;
                    array[n3] ^= (byte)XorFilterInputStream.xorKey[this.keyPos++];
                }
            }
            else {
                for (int i = 0; this.keyPos < XorFilterInputStream.plainHeader.length && i < read; ++i) {
                    array[n++] = (byte)XorFilterInputStream.plainHeader[this.keyPos++];
                }
            }
            return read;
        }
        return -1;
    }
    
    static {
        XorFilterInputStream.plainHeader = new int[] { 255, 216, 255, 224 };
        XorFilterInputStream.xorKey = new int[] { 0, 0, 0, 0 };
    }
}
