/*
 * An InputStream that forwards every call, including mark, reset and skip, to whichever stream is
 * in the source field. Swapping source redirects later reads. Until a source is set, every call
 * throws NullPointerException.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public class DelegatingInputStream extends InputStream
{
  /**
   * Public, so it can be assigned directly, which skips the null check in setSource.
   */
  public InputStream source = null;

  public final void setSource(InputStream in)
  {
    if (in == null)
      throw new RuntimeException("0111 Inputstream must not be null!");
    this.source = in;
  }

  public int read()
    throws IOException
  {
    return this.source.read();
  }

  public void close()
    throws IOException
  {
    this.source.close();
  }

  public synchronized void reset()
    throws IOException
  {
    this.source.reset();
  }

  public int available()
    throws IOException
  {
    return this.source.available();
  }

  public int read(byte[] b)
    throws IOException
  {
    return this.source.read(b);
  }

  public int read(byte[] b, int off, int len)
    throws IOException
  {
    return this.source.read(b, off, len);
  }

  public synchronized void mark(int readlimit)
  {
    this.source.mark(readlimit);
  }

  public boolean markSupported()
  {
    return this.source.markSupported();
  }

  public long skip(long n)
    throws IOException
  {
    return this.source.skip(n);
  }
}
