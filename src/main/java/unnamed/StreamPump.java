/*
 * File operation that copies the stream held since construction into the given output, in chunks
 * of up to 2048 bytes, until the end of the stream. The superclass is always given mode 3, and
 * checked I/O errors leave transfer unchecked through sneakyThrow.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class StreamPump extends FileOperation {
    private final InputStream source;

    StreamPump(StreamTask streamTask, String path, int mode, InputStream source) {
        super(path, 3);
        this.source = source;
    }

    protected final void transfer(InputStream input, OutputStream output) {
        try {
            byte[] buffer = new byte[2048];
            int bytesRead;
            while ((bytesRead = this.source.read(buffer)) != -1) {
                // Zero-length reads write nothing and the loop continues; only -1 ends it.
                if (bytesRead > 0)
                    output.write(buffer, 0, bytesRead);
            }
        } catch (IOException ex) {
            throw sneakyThrow(ex);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
