package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * Reads text line by line. Lines end at "\n", "\r" or "\r\n". A byte stream is read as
 * ISO-8859-1 (one byte per character), as Track writes its files. Given the raw stream as well, the
 * reader does not block: readLine returns null while no complete line is available and keeps the
 * part read so far.
 */
public final class LineReader {

    private final Reader reader;
    private final InputStream in;
    /** Only set for the non-blocking form. */
    private final InputStream available;
    private StringBuffer line;
    private boolean skipLf;

    public LineReader(InputStream in) {
        this.reader = null;
        this.in = in;
        this.available = null;
        this.line = new StringBuffer(80);
    }

    public LineReader(Reader reader) {
        this(reader, 80);
    }

    public LineReader(Reader reader, int bufferSize) {
        this.reader = reader;
        this.in = null;
        this.available = null;
        this.line = new StringBuffer(bufferSize);
    }

    public LineReader(Reader reader, InputStream available, int bufferSize) {
        this.reader = reader;
        this.in = null;
        this.available = available;
        this.line = new StringBuffer(bufferSize);
    }

    private int read() throws IOException {
        return this.reader != null ? this.reader.read() : this.in.read();
    }

    /**
     * Returns the next line without its end, or null at the end of the input (or, for the
     * non-blocking form, while no complete line is there yet).
     */
    public final String readLine() throws IOException {
        while (true) {
            // Nothing buffered in the reader and nothing waiting in the stream: no more now.
            if (this.available != null && !this.reader.ready() && this.available.available() <= 0) {
                return null;
            }
            int c = read();
            if (c == -1) {
                if (this.line.length() == 0) {
                    return null;
                }
                return takeLine();
            }
            if (c == '\n' && this.skipLf) {
                this.skipLf = false;
                continue;
            }
            this.skipLf = false;
            if (c == '\r' || c == '\n') {
                this.skipLf = c == '\r';
                return takeLine();
            }
            this.line.append((char) c);
        }
    }

    private String takeLine() {
        String result = this.line.toString();
        this.line.setLength(0);
        return result;
    }

    /**
     * Returns the next "key=value" line as {key, value}, the key trimmed and the value split at
     * the first '='. Empty lines, lines starting with '#' and lines without '=' are skipped. Null
     * at the end of the input.
     */
    public final String[] readPair() throws IOException {
        String text;
        while ((text = readLine()) != null) {
            if (text.length() == 0 || text.charAt(0) == '#') {
                continue;
            }
            int pos = text.indexOf('=');
            if (pos < 0) {
                continue;
            }
            return new String[] { text.substring(0, pos).trim(), text.substring(pos + 1) };
        }
        return null;
    }

    /**
     * Returns the rest of the input, its lines joined with "\n".
     */
    public final String readAll() throws IOException {
        StringBuffer all = new StringBuffer();
        String text;
        boolean first = true;
        while ((text = readLine()) != null) {
            if (!first) {
                all.append('\n');
            }
            all.append(text);
            first = false;
        }
        return all.toString();
    }

    public final void close() throws IOException {
        if (this.reader != null) {
            this.reader.close();
        } else {
            this.in.close();
        }
    }
}
