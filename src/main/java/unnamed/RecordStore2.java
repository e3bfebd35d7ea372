/*
 * Record addressed by a path: set it, check existence, open a stream or read text, then close.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public interface RecordStore2 {

  public void setPath(String path) throws IOException;

  public InputStream openStream();
  
  public boolean exists();
  
  public String readText() throws IOException;

  public void close();

}
