/*
 * Holds one file system root: its file URL, its total size in bytes, flags taken from the path,
 * and any application directory found on it.
 */
package unnamed;

public final class StorageRoot {

  public String path;
  public String appPath;
  
  public long size;
  public boolean realPath;
  public boolean internal;
  
  public StorageRoot(String p, long r) {
    this.path = p.startsWith("file") ? p : "file:///" + p;
    this.size = r;
    this.realPath = path.indexOf(':') != path.lastIndexOf(':');
    this.internal = (path.indexOf("C:") != -1 || path.indexOf("c:") != -1);
  }

  /**
   * Equal only for the same path and the same size above zero, so a root of size 0 equals nothing,
   * not even itself.
   */
  public final boolean equals(Object obj) {
    if (obj instanceof StorageRoot) {
      StorageRoot other = (StorageRoot) obj;
      if (other.size > 0L && other.size == size) {
        if (path.equals(other.path)) {
          return true;
        }        
      }
    }
    return false;
  }
  
  public final String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append(path);
    buf.append(" size:");
    buf.append(size);
    buf.append(" realPath:");
    buf.append(realPath);
    buf.append(" internal:");
    buf.append(internal);
    buf.append(" appPath:");
    buf.append(appPath);
    return buf.toString();
  }
  
}
