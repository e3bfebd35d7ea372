package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * File task for saving in-memory byte arrays to the file system.
 */
final class ByteSaveTask extends FileTask {

    /**
     * The data to write
     */
    private final byte[] data;

    /**
     * Creates a task to save the given byte array to a file
     * @param cm       the content manager (unused)
     * @param filePath the destination file path
     * @param reserved unused
     * @param data     the byte array to write
     */
    ByteSaveTask(ContentManager cm, String filePath, int reserved, byte[] data) {
        super(filePath, 3);
        this.data = data;
    }

    /**
     * Writes the array held at construction and never reads src. Write errors leave unchecked
     * through sneakyThrow.
     */
    protected final void transfer(InputStream src, OutputStream dst) {
        try {
            dst.write(data);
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
