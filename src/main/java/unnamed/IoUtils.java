/*
 * Static helpers for device I/O. One picks an unused file name next to an existing file. The
 * others close connections, streams, readers and writers, accepting null and swallowing any
 * exception.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.Random;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Utility methods for J2ME
 */
public final class IoUtils {
    /**
     * Seeded from the clock so that suffixes differ between runs; every call to createTempFile
     * shares it.
     */
    private static final Random random = new Random(System.currentTimeMillis());

    /**
     * Generates an unique temporary file location and closes the base connection.
     */
    public static FileConnection createTempFile(FileConnection baseFile) throws IOException {
        while (true) {
            // A candidate is the base URL plus '.' and a random number, e.g. "track" with 12345
            // gives "track.12345". Math.abs(Long.MIN_VALUE) stays negative, so a suffix can rarely
            // start with a minus sign.
            String tempFilePath = baseFile.getURL() + '.' + Math.abs(random.nextLong());
            FileConnection tempFile = (FileConnection) Connector.open(tempFilePath);
            if (!tempFile.exists()) {
                // The base connection is closed only on success; if opening or exists() throws,
                // the exception propagates and baseFile stays open.
                baseFile.close();
                return tempFile;
            }
            // A taken name's connection is closed before the next random try.
            tempFile.close();
        }
    }

    public static void closeQuietly(Connection connection) {
        if (connection != null) {
            try {
                connection.close();
            } catch (Exception e) {
                // ignore
            }
        }
    }

    public static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (Exception e) {
                // ignore
            }
        }
    }

    public static void closeQuietly(OutputStream out) {
        if (out != null) {
            try {
                out.flush();
            } catch (Exception e) {
                // ignore
            }
            
            // The flush has its own try, so a failing flush still lets close run.
            try {
                out.close();
            } catch (Exception e) {
                // ignore
            }
        }
    }

    public static void closeQuietly(Reader in) {
        if (in != null) {
            try {
                in.close();
            } catch (Exception e) {
                // ignore
            }
        }
    }

    public static void closeQuietly(Writer out) {
        if (out != null) {
            try {
                out.close();
            } catch (Exception e) {
                // ignore
            }
        }
    }
}
