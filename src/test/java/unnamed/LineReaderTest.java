/*
 * Checks how LineReader splits byte streams into lines and into key=value pairs, with a fresh
 * reader per test so no state carries over. Most tests go through reader(), which feeds ISO-8859-1
 * bytes to the one-stream constructor. The last test builds the three-argument form over a
 * decoding reader and the raw stream under it.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.junit.Test;

/** The line and key=value rules that track files, licence files and map.mf files are read with. */
public class LineReaderTest {

    /**
     * Encoding as ISO-8859-1 turns each char below 256 into exactly one byte, which is why
     * bytesAreReadAsLatin1 can compare the line with the string it was built from.
     */
    private static LineReader reader(String text) throws Exception {
        return new LineReader(new ByteArrayInputStream(text.getBytes("ISO-8859-1")));
    }

    @Test
    public void linesEndAtLfCrOrCrLf() throws Exception {
        // Mixes all three line ends: the lone CR after c must end a line by itself, and d, which
        // has no end at all, still comes back before null.
        LineReader r = reader("a\r\nb\nc\rd");
        assertEquals("a", r.readLine());
        assertEquals("b", r.readLine());
        assertEquals("c", r.readLine());
        assertEquals("d", r.readLine());
        assertNull(r.readLine());
    }

    @Test
    public void emptyLinesAreKeptButNoLineFollowsTheLastEnd() throws Exception {
        // The trailing LF only ends b and opens no further empty line, so the fourth call already
        // returns null.
        LineReader r = reader("a\n\nb\n");
        assertEquals("a", r.readLine());
        assertEquals("", r.readLine());
        assertEquals("b", r.readLine());
        assertNull(r.readLine());
    }

    @Test
    public void bytesAreReadAsLatin1() throws Exception {
        assertEquals("Gr\u00fc\u00dfe", reader("Gr\u00fc\u00dfe\n").readLine());
    }

    @Test
    public void pairsSplitAtTheFirstEqualsAndSkipCommentsAndBlankLines() throws Exception {
        // The comment line, the blank line and the line without '=' all give no pair; the key is
        // trimmed of its spaces, and only the first '=' splits, so the value keeps its own '='.
        LineReader r = reader("# comment\n\n map_name =Alpen=Nord\nnoequals\nversion=3\n");
        assertArrayEquals(new String[] {"map_name", "Alpen=Nord"}, r.readPair());
        assertArrayEquals(new String[] {"version", "3"}, r.readPair());
        assertNull(r.readPair());
    }

    @Test
    public void readAllJoinsTheLines() throws Exception {
        assertEquals("a\nb", reader("a\r\nb\r\n").readAll());
    }

    @Test
    public void theNonBlockingFormWaitsForACompleteLine() throws Exception {
        InputStream in = new ByteArrayInputStream("$GPGGA,1\r\n$GPRMC".getBytes("ISO-8859-1"));
        // This form holds back a trailing fragment that has no line end instead of returning it,
        // as the second readLine shows; 160 is passed as it stands.
        LineReader r = new LineReader(new InputStreamReader(in, "ISO-8859-1"), in, 160);
        assertEquals("$GPGGA,1", r.readLine());
        // "$GPRMC" has no line end yet and the stream has nothing more: no line is returned.
        assertNull(r.readLine());
    }
}
