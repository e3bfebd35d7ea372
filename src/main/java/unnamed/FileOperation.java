/*
 * Runs one file transfer per construction: the constructor opens a JSR-75 FileConnection, prepares
 * an input or output stream according to the mode, passes them to the subclass's transfer(), and
 * then closes everything. deleteRecursively removes a file or a whole directory tree. Both rethrow
 * any failure through sneakyThrow without declaring it, checked exceptions included.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public abstract class FileOperation
{
    public FileOperation(final String s) {
        this(s, 1);
    }
    
    /**
     * The low byte of n is the Connector access mode, and the full value picks the behavior. 1
     * reads an existing file, and 3 replaces any existing file with a new empty one for writing.
     * 259 (0x103, access mode 3) writes only when the file does not exist yet; otherwise it
     * returns without calling transfer. Any other value calls transfer with both streams null.
     * transfer runs inside this constructor, before the subclass's field initializers and
     * constructor body.
     */
    public FileOperation(final String s, final int n) {
        try {
            FileConnection connection = null;
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                connection = (FileConnection)Connector.open(s, n & 0xFF);
                if (n == 1) {
                    if (!connection.exists()) {
                        throw new IllegalArgumentException(TextTools.format("0021 Could not open file \"@\"", new String[] { s }));
                    }
                    inputStream = connection.openInputStream();
                }
                if (n == 3) {
                    if (connection.exists()) {
                        connection.delete();
                    }
                    connection.create();
                    outputStream = connection.openOutputStream();
                }
                if (n == 259) {
                    if (connection.exists()) {
                        return;
                    }
                    connection.create();
                    outputStream = connection.openOutputStream();
                }
                // For mode 1 the output stream is null, and for modes 3 and 259 the input stream
                // is null.
                this.transfer(inputStream, outputStream);
            }
            finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (outputStream != null) {
                        outputStream.close();
                    }
                }
                finally {
                    // This sits in a nested finally, so the connection is closed even when closing
                    // a stream throws.
                    if (connection != null) {
                        connection.close();
                    }
                }
            }
        }
        catch (Throwable t) {
            // Passes the original throwable on unchanged. The throw keyword only satisfies the
            // compiler, since sneakyThrow never returns.
            throw FileOperation.<RuntimeException>sneakyThrow(t);
        }
    }
    
    protected abstract void transfer(final InputStream p0, final OutputStream p1);
    
    /**
     * A path that does not exist throws MessageException. Children are deleted first, each by its
     * own recursive call, so a directory is empty by the time its own delete runs. Each level
     * keeps its connection open until its subtree is done.
     */
    public static void deleteRecursively(final String url) {
        try {
            FileConnection connection = null;
            try {
                connection = (FileConnection)Connector.open(url, 3);
                if (!connection.exists()) {
                    throw new MessageException("0049 File Not found: \"@\"!", url);
                }
                if (connection.isDirectory()) {
                    final Enumeration list = connection.list("*", true);
                    while (list.hasMoreElements()) {
                        // The URL of a directory ends with a separator, so appending the listed
                        // name (hidden entries included) forms the child's URL.
                        deleteRecursively(connection.getURL() + list.nextElement().toString());
                    }
                }
                connection.delete();
            }
            finally {
                if (connection != null) {
                    connection.close();
                }
            }
        }
        catch (Throwable t) {
            throw FileOperation.<RuntimeException>sneakyThrow(t);
        }
    }
    
    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
