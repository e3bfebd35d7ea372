// Stand-in for a GPS receiver's output: the NMEA sentences of a file, played as a byte stream the way
// a receiver sends them (one line after another, a pause after each $GPRMC/$GPGGA fix cycle).
// Used by the Bluetooth GPS device (standin.BtGpsDevice) and the serial port (comm: connection).
// Settings: standin.nmea.delay = pause after each fix cycle in ms (default 1000),
// standin.nmea.loop = start again at the end of the file (default true).
package standin;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class NmeaFeed extends InputStream {

    private final List lines = new ArrayList();
    private final long delay;
    private final boolean loop;
    private int next;
    private byte[] current = new byte[0];
    private int pos;
    private volatile boolean closed;
    private final String cycleStart;
    private boolean started;

    public NmeaFeed(String file) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "ISO-8859-1"));
        try {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("$")) {
                    lines.add(line);
                }
            }
        } finally {
            in.close();
        }
        if (lines.isEmpty()) {
            throw new IOException("No NMEA sentences in " + file);
        }
        String first = (String) lines.get(0);
        cycleStart = first.indexOf(',') > 0 ? first.substring(0, first.indexOf(',') + 1) : first;
        delay = Long.getLong("standin.nmea.delay", 1000L).longValue();
        loop = !"false".equals(System.getProperty("standin.nmea.loop"));
    }

    /** The next line with CR LF, or null at the end of a file that does not loop. */
    private boolean nextLine() throws IOException {
        if (next >= lines.size()) {
            if (!loop) {
                return false;
            }
            next = 0;
        }
        String line = (String) lines.get(next++);
        // a new fix cycle starts with the sentence type that opens the file
        if (started && line.startsWith(cycleStart)) {
            pause();
        }
        started = true;
        current = (line + "\r\n").getBytes("ISO-8859-1");
        pos = 0;
        return true;
    }

    private void pause() throws IOException {
        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            throw new java.io.InterruptedIOException();
        }
    }

    public synchronized int read() throws IOException {
        byte[] one = new byte[1];
        int n = read(one, 0, 1);
        return n < 0 ? -1 : one[0] & 0xFF;
    }

    public synchronized int read(byte[] b, int off, int len) throws IOException {
        if (closed) {
            throw new IOException("closed");
        }
        if (len == 0) {
            return 0;
        }
        if (pos >= current.length && !nextLine()) {
            return -1;
        }
        int n = Math.min(len, current.length - pos);
        System.arraycopy(current, pos, b, off, n);
        pos += n;
        return n;
    }

    public int available() {
        return current.length - pos;
    }

    public void close() {
        closed = true;
    }
}
