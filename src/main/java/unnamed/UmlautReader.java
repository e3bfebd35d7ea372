package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reader that decodes ASCII and only the UTF-8 pairs for Ä ä Ö ö Ü ü ß. Any other 0xC3 pair
 * becomes a space. Other bytes are returned as their unsigned value.
 */
public final class UmlautReader extends InputStreamReader {

    /**
     * Underlying input stream
     */
    private InputStream source;

    public UmlautReader(InputStream stream) {
        super(stream);
        this.source = stream;
    }

    /**
     * A pair consumes two bytes. A lone 0xC3 at end of stream returns -1.
     */
    public final int read() throws IOException {
        int c;
        if ((c = source.read()) < 0) {
            return -1;
        }
        byte b = (byte)c;
        // UTF-8 two-byte sequence: 0xC3 + second byte
        if (b == -61) { // 0xC3
            if ((c = source.read()) < 0) {
                return -1;
            }
            b = (byte)c;
            if (b == -124) { // 0x84 -> Ä
                return 196;
            }
            if (b == -92) { // 0xA4 -> ä
                return 228;
            }
            if (b == -106) { // 0x96 -> Ö
                return 214;
            }
            if (b == -74) { // 0xB6 -> ö
                return 246;
            }
            if (b == -100) { // 0x9C -> Ü
                return 220;
            }
            if (b == -68) { // 0xBC -> ü
                return 252;
            }
            if (b == -97) { // 0x9F -> ß
                return 223;
            }
            return 32; // Unknown -> space
        }
        return c;
    }

    /**
     * A NUL character ends the read just as end of stream does. Returns -1 when nothing was
     * stored, including when length is 0.
     */
    public final int read(char[] buf, int offset, int length) throws IOException {
        int total = 0;
        int i = 0;
        while (i < length) {
            int c = read();
            if (c <= 0) {
                break;
            }
            buf[offset + i] = (char)c;
            ++i;
            ++total;
        }
        if (total > 0) {
            return total;
        }
        return -1;
    }

    /**
     * Bytes 1..127 pass through. NUL, stray high bytes and unknown 0xC3 pairs become spaces. A
     * trailing lone 0xC3 is dropped.
     */
    public static String decodeText(byte[] data) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < data.length; ++i) {
            byte b = data[i];
            // ASCII characters pass through
            if (b > 0 && b <= 127) {
                sb.append((char)b);
                continue;
            }
            // UTF-8 two-byte sequence: 0xC3 + second byte
            if (b == -61) { // 0xC3
                if (++i >= data.length) {
                    break; // End of data
                }
                b = data[i];
                if (b == -124) { // 0x84 -> Ä
                    sb.append('Ä');
                    continue;
                }
                if (b == -92) { // 0xA4 -> ä
                    sb.append('ä');
                    continue;
                }
                if (b == -106) { // 0x96 -> Ö
                    sb.append('Ö');
                    continue;
                }
                if (b == -74) { // 0xB6 -> ö
                    sb.append('ö');
                    continue;
                }
                if (b == -100) { // 0x9C -> Ü
                    sb.append('Ü');
                    continue;
                }
                if (b == -68) { // 0xBC -> ü
                    sb.append('ü');
                    continue;
                }
                if (b == -97) { // 0x9F -> ß
                    sb.append('ß');
                    continue;
                }
                sb.append(' '); // Unknown -> space
            } else {
                // Non-ASCII byte without matching two-byte pattern
                sb.append(' '); // Unknown -> space
            }
        }
        return sb.toString();
    }

    /**
     * Each char takes at most two bytes, hence the buffer of length*2, later trimmed to pos. Only
     * the low 8 bits are tested for ASCII, so any char whose low byte is 1..127 is written as that
     * byte. "Öl" gives C3 96 6C.
     */
    public static byte[] encodeText(String text) {
        byte[] buffer = new byte[text.length() << 1];
        int pos = 0;
        int len = text.length();
        for (int i = 0; i < len; ++i) {
            char c = text.charAt(i);
            byte b = (byte)c;
            // ASCII characters pass through
            if (b > 0 && b <= 127) {
                buffer[pos] = b;
                ++pos;
                continue;
            }
            // Uppercase Ä (U+00C4) -> 0xC3 0x84
            if (c == '\u00c4') {
                buffer[pos] = -61; // 0xC3
                buffer[pos + 1] = -124; // 0x84
                pos += 2;
                continue;
            }
            // Lowercase ä (U+00E4) -> 0xC3 0xA4
            if (c == '\u00e4') {
                buffer[pos] = -61; // 0xC3
                buffer[pos + 1] = -92; // 0xA4
                pos += 2;
                continue;
            }
            // Uppercase Ö (U+00D6) -> 0xC3 0x96
            if (c == '\u00d6') {
                buffer[pos] = -61; // 0xC3
                buffer[pos + 1] = -106; // 0x96
                pos += 2;
                continue;
            }
            // Lowercase ö (U+00F6) -> 0xC3 0xB6
            if (c == '\u00f6') {
                buffer[pos] = -61; // 0xC3
                buffer[pos + 1] = -74; // 0xB6
                pos += 2;
                continue;
            }
            // Uppercase Ü (U+00DC) -> 0xC3 0x9C
            if (c == '\u00dc') {
                buffer[pos] = -61; // 0xC3
                buffer[pos + 1] = -100; // 0x9C
                pos += 2;
                continue;
            }
            // Lowercase ü (U+00FC) -> 0xC3 0xBC
            if (c == '\u00fc') {
                buffer[pos] = -61; // 0xC3
                buffer[pos + 1] = -68; // 0xBC
                pos += 2;
                continue;
            }
            // Lowercase ß (U+00DF) -> 0xC3 0x9F
            if (c == '\u00df') {
                buffer[pos] = -61; // 0xC3
                buffer[pos + 1] = -97; // 0x9F
                pos += 2;
                continue;
            }
            buffer[pos] = 32; // Space for unknown characters
            ++pos;
        }
        byte[] result = new byte[pos];
        for (int i = 0; i < result.length; ++i) {
            result[i] = buffer[i];
        }
        return result;
    }
}
