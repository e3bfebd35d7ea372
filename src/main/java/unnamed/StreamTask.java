/*
 * A file operation whose transfer passes itself, the target and the source stream, together with
 * the value 3, to a new StreamPump.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

public final class StreamTask extends FileOperation
{
    private final String target;

    public StreamTask(String url1, String target)
    {
        super(url1);
        this.target = target;
    }

    protected final void transfer(InputStream src, OutputStream dst)
    {
        new StreamPump(this, target, 3, src);
    }
}
