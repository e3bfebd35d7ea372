// Stand-in for a phone's serial port (CommConnection, "comm:" scheme, e.g. GpsSource's
// "comm:AT5;baudrate=9600") with a GPS receiver on it: MicroEmulator opens scheme "comm:" through
// the class org.microemu.cldc.comm.Connection. Reading gives the NMEA sentences of the file named
// by the system property standin.comm.nmea (paced by standin.NmeaFeed); what the program writes to
// the receiver goes to the file standin.comm.out if set, else it is dropped.
package org.microemu.cldc.comm;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.CommConnection;

import org.microemu.microedition.io.ConnectionImplementation;

import standin.NmeaFeed;

public class Connection implements CommConnection, ConnectionImplementation {

    private String port;
    private int baudRate = 9600;
    private NmeaFeed feed;
    private OutputStream out;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
        // comm:<port>[;baudrate=<n>][;other=...]
        String spec = name.startsWith("comm:") ? name.substring(5) : name;
        int semi = spec.indexOf(';');
        port = semi < 0 ? spec : spec.substring(0, semi);
        int b = spec.indexOf("baudrate=");
        if (b >= 0) {
            int end = spec.indexOf(';', b);
            baudRate = Integer.parseInt(spec.substring(b + 9, end < 0 ? spec.length() : end));
        }
        String file = System.getProperty("standin.comm.nmea");
        if (file == null) {
            throw new IOException("No device on port " + port + " (standin.comm.nmea not set)");
        }
        feed = new NmeaFeed(file);
        return this;
    }

    public int getBaudRate() {
        return baudRate;
    }

    public int setBaudRate(int rate) {
        int old = baudRate;
        baudRate = rate;
        return old;
    }

    public InputStream openInputStream() throws IOException {
        return feed;
    }

    public DataInputStream openDataInputStream() throws IOException {
        return new DataInputStream(feed);
    }

    public OutputStream openOutputStream() throws IOException {
        if (out == null) {
            String file = System.getProperty("standin.comm.out");
            out = file != null ? (OutputStream) new FileOutputStream(file, true) : new ByteArrayOutputStream() {
                public synchronized void write(byte[] b, int off, int len) {
                    // nothing listens on the receiver's input
                }

                public synchronized void write(int b) {
                }
            };
        }
        return out;
    }

    public DataOutputStream openDataOutputStream() throws IOException {
        return new DataOutputStream(openOutputStream());
    }

    public void close() throws IOException {
        if (feed != null) {
            feed.close();
        }
        if (out != null) {
            out.close();
        }
    }
}
