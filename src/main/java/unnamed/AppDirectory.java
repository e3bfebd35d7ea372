/*
 * Finds a writable application directory on the device's file system roots and stores its URL as
 * the "app" preference. The constructor registers the instance as the current one, which the
 * static getRoots reads. getRoots scans the roots once via findRoots, sorted largest first, and
 * notes any existing application directory on each. initAppDirectory then keeps a saved path,
 * adopts a found directory, or creates a new one with createDirectory2, searching subdirectories
 * when the root itself is not writable.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

public class AppDirectory {

  /**
   * Set by each constructor call and read by the static methods; getRoots throws
   * NullPointerException while it is null, for example after clearInstance.
   */
  private static AppDirectory currentInstance;
  
  private PropertyManager preferences;
  private String subDirName;
  private String errorMessage;
  
  /**
   * Cached result of findRoots; stays null until a scan succeeds and is not rescanned afterwards,
   * so roots that appear later are not seen.
   */
  private StorageRoot[] roots;
  
  public AppDirectory(String subDirName, PropertyManager options) {
    this.preferences = options;
    this.subDirName = subDirName;
    currentInstance = this;
  }
  
  public static AppDirectory getInstance() {
    return currentInstance;
  }
  
  public static void clearInstance() {
    currentInstance = null;
  }
  
  /**
   * Only the key "app" is answered, with the stored application path; any other name gives null.
   */
  public String getProperty(String propertyName) {
    if (propertyName.equals("app")) {
      return getAppPath();
    }
    return null;
  }
  
  /**
   * A failed scan leaves the cache null, so the next call scans again; the thrown exception
   * carries the message findRoots recorded.
   */
  public static StorageRoot[] getRoots() throws Exception {
    if (currentInstance.roots == null) {
      currentInstance.roots = currentInstance.findRoots();
    }
    if (currentInstance.roots == null) {
      throw new Exception(currentInstance.errorMessage);
    }
    return currentInstance.roots;
  }
  
  /**
   * Delegates to createDirectoryPath, so the returned path and the IOException on failure are the
   * same.
   */
  protected final String buildDirectoryPath(String mainDir, String root, String subDir, boolean internal) throws IOException {
    return createDirectoryPath(mainDir, root, subDir, false);
  }
  
  /**
   * Erzeugt das Verzeichnis <rootDirname><name>/ und liefert dessen Pfad.
   * @param mainDirname wird nicht verwendet
   * @param rootDirname z.B. e: oder f:
   * @param name z.B. Hessen
   * @param internal falls true wird das Verzeichnis nicht sichtbar im Dateisystem abgelegt
   * @return Pfad des Verzeichnisses
   */
  protected final String createDirectoryPath(String mainDirname, String rootDirname, String name, boolean internal) throws IOException {
    String path = rootDirname + name + "/";
    createDirectory2(path, true, internal);
    return path;
  }
  
  /**
   * Sucht bis zur Tiefe level ein Unterverzeichnis, in dem das
   * Applikationsverzeichnis angelegt werden kann.
   */
  private String findAppDirectory(String startDirectory, int level) {
    String dirName = startDirectory;
    String result = null;
    FileConnection fc = null;
    try {
      // Each entry of startDirectory is tried as a parent for subDirName, and the first that
      // accepts the new directory ends the search. If creation fails and level is above zero, that
      // entry is searched one level deeper, so level 1 reaches grandchildren of startDirectory.
      fc = (FileConnection) Connector.open(dirName, Connector.READ);
      Enumeration items = fc.list("*", true);
      while (items.hasMoreElements()) {
        // Entry names are trimmed and get a trailing slash, so an entry "Data" yields the
        // candidate startDirectory + "Data/" + subDirName + "/".
        dirName = PathUtil.ensureTrailingSlash(items.nextElement().toString().trim());
        String appDirCandidate = startDirectory + dirName + subDirName + "/";
        try {
          createDirectory2(appDirCandidate, true, false);
          result = appDirCandidate;
          break;
        } catch (Exception e) {
          if (level > 0) {
          String subDirResult = findAppDirectory(startDirectory + dirName, level - 1);
          if (subDirResult != null) {
            result = subDirResult;
            break;
          }
          }
        }
      }
      fc.close();
    } catch (Exception e) {
      // A failure opening or listing startDirectory gives null; failures for single entries are
      // caught inside the loop and only move on to the next entry.
      result = null;
      IoUtils.closeQuietly(fc);
    }
    return result;
  }
  
  /** Liefert das Basisverzeichnis von Ape@Map (Applikationsverzeichnis). 
   * @return Basisverzeichnis
   */
  public final String getAppPath() {
    return preferences.getProperty("app");
  }
  
  public final void setAppPath(String appDir) {
    preferences.setProperty("app", appDir);
  }
  
  /**
   * Initialisiert das Applikationsverzeichnis mit dem ersten beschreibbaren
   * Wurzelverzeichnis der Laufzeitumgebung.
   * @param preferNonInternalRoot vorhandene Applikationsverzeichnisse auch bei nur einem kleinen Wurzelverzeichnis verwenden
   * @return true, wenn ein Basisverzeichnis angelegt werden konnte.
   */
  public final boolean initAppDirectory(boolean preferNonInternalRoot) {
    // Cleared so errorMessage reflects only a failure of this call.
    errorMessage = null;
    try {
      boolean pathExists = false;
      String path = preferences.getProperty("app");
      StorageRoot existingPath = null;
      // A saved path of one character or less is treated as absent.
      if (path != null && path.length() > 1) {
        try {
          FileConnection fc = (FileConnection) Connector.open(path);
          pathExists = fc.exists() && fc.isDirectory();
          // totalSize is the size in bytes of the file system holding the path.
          existingPath = new StorageRoot(path, fc.totalSize());
          fc.close();
        } catch (Exception e) {
          pathExists = false;
        }
        // 500000L*1024L is 512,000,000 bytes; a saved directory on a file system larger than that
        // is kept without scanning roots.
        if (pathExists && existingPath.size > 500000L*1024L) {
          return true;
        }
      }
      
      // getRoots throws when a root cannot be opened; the outer catch turns that into errorMessage
      // and false.
      roots = getRoots();
      // Example: a single root of 256,000,000 bytes with preferNonInternalRoot false skips the
      // search and returns whether the saved path exists; with two roots, or with the flag set,
      // existing application directories are checked.
      if (roots != null && (roots.length != 1 || roots[0].size >= 500000L*1024L || preferNonInternalRoot)) {
        for (int i = 0; i < roots.length; ++i) {
          // Roots are sorted largest first, so the largest root holding an application directory
          // wins; with several roots it must also exceed 512,000,000 bytes.
          if (roots[i].appPath != null && (roots.length == 1 || roots[i].size > 500000L*1024L)) {
            preferences.setProperty("app", roots[i].appPath);
            return true;
          }
        }
      } else {
        return pathExists;
      }
      // An existing saved path is kept when no found directory qualified.
      if (pathExists) {
        return true;
      }
      String appDir = null;
      for (int i = 0; i < roots.length; ++i) {
        try {
          // With several roots, an internal C: root in first place is skipped in favour of the
          // next largest.
          if (roots.length > 1 && i == 0 && roots[i].internal) {
            continue;
          }
          // Only the first root not skipped is used: subDirName is created in it, or else a
          // writable subdirectory is searched at depth 0 and then at depth 1; the loop ends after
          // this root even when nothing was found.
          appDir = PathUtil.ensureTrailingSlash(roots[i].path) + subDirName + "/";
          try {
            createDirectory2(appDir, true, false);
          } catch (Exception e) {
            //Beschreibbares Unterverzeichnis suchen
            appDir = findAppDirectory(roots[i].path, 0);
            if (appDir == null) {
              appDir = findAppDirectory(roots[i].path, 1);
            }
          }
          break;
        } catch (Exception e) {
          appDir = null;
        }
      }
      if (appDir == null) {
        return false;
      }
      preferences.setProperty("app", appDir);
      return true;
    } catch (Exception e) {
      errorMessage = "0104 Could not create application directory! (" + e.getMessage() + ")";
      return false;
    }
  }
  
  /**
   * Every root reported by FileSystemRegistry is opened; one root that cannot be opened makes the
   * whole scan return null with errorMessage set.
   */
  private StorageRoot[] findRoots() {
    Enumeration rootEnum = FileSystemRegistry.listRoots();
    Vector foundRoots = new Vector();
    while (rootEnum.hasMoreElements()) {
      String rootName = (String) rootEnum.nextElement();
      FileConnection con = null;
      try {
        String url = rootName.startsWith("/") ? "file://" + rootName : "file:///" + rootName;
        con = (FileConnection) Connector.open(url, Connector.READ);
        if (con.exists() && con.isDirectory()) {
          StorageRoot newRoot = new StorageRoot(con.getURL(), con.totalSize());
          // indexOf relies on StorageRoot.equals, that is the same URL and the same positive size;
          // a duplicate replaces the earlier entry only when its path has more than one colon.
          int idx = foundRoots.indexOf(newRoot);
          if (idx == -1) {
            foundRoots.addElement(newRoot);
          } else if (newRoot.realPath) {
            foundRoots.removeElementAt(idx);
            foundRoots.addElement(newRoot);
          }
          Enumeration entries = con.list("*", true);
          String item;
          while (entries.hasMoreElements()) {
            item = entries.nextElement().toString();
            // Entry names are lowercased for matching only, so subDirName only matches if it is
            // lowercase.
            if (item.toLowerCase().endsWith(subDirName) || item.toLowerCase().endsWith(subDirName + "/")) { 
              // appPath is the root URL plus the matching entry, ending in a slash.
              newRoot.appPath = PathUtil.ensureTrailingSlash(PathUtil.ensureTrailingSlash(con.getURL()) + item);
              break;
            }
          }
        }
        con.close();
      } catch (Exception e) {
        e.printStackTrace();
        try {
          if (con != null) {
            con.close();
          }
        } catch (Exception ignore) {
        	//ignore
        }
        errorMessage = "0107 (2)Could not open filesystem root @ ("+e.getMessage()+")";
        return null;
      }
    }
    int noOfRoots = foundRoots.size();
    StorageRoot[] roots;
    if (noOfRoots > 0) {
      roots = new StorageRoot[noOfRoots];
      for (int i = 0; i < roots.length; ++i) {
        roots[i] = (StorageRoot) foundRoots.elementAt(i);
      }
      // Bubble sort in descending size, so roots[0] is the largest; sizes 1, 3, 2 end as 3, 2, 1.
      for (int i = 1; i < roots.length; ++i) {
        for (int j = 0; j < roots.length - 1; ++j) {
          if (roots[j].size < roots[j + 1].size) {
            StorageRoot tmp = roots[j];
            roots[j] = roots[j + 1];
            roots[j + 1] = tmp;
          }
        }
      }
    } else {
      // No roots gives an empty array, not null, so getRoots does not throw in that case.
      roots = new StorageRoot[0];
    }
    return roots;
  }
  
  
  /**
   * False for null, for names of one character or less, and whenever opening fails; a directory
   * also counts as existing.
   */
  public static boolean fileExists(String fileName) {
    boolean exists = false;
    if (fileName != null && fileName.length() > 1) {
      FileConnection file = null;
      try {
        file = (FileConnection) Connector.open(fileName, Connector.READ);
        if (file.exists()) {
          exists = true;
        }
        file.close();
      } catch (Exception e) {
        exists = false;
        IoUtils.closeQuietly(file);
      }
    }
    return exists;
  }
  
  /**
   * Returns true when the path is, or becomes, a directory, and false when it is missing and
   * create is false.
   */
  public static boolean createDirectory2(String path, boolean create, boolean internal) throws IOException {
    boolean result = false;
    FileConnection fc = null;
    try {
      fc = (FileConnection) Connector.open(path);
      if (fc.exists()) {
        if (fc.isDirectory()) {
          result = true;
        } else {
          // Caught by the handler below like any other exception: with create true it surfaces as
          // IOException, otherwise the result is false.
          throw new GpsException("0108 createDirectory(@) a file with the same name already exists!", path);
        }
      } else {
        if (create) {
          fc.mkdir();
          result = true;
        }
      }
      // Hiding is applied whether the directory was new or already there.
      if (internal) {
        fc.setHidden(true);
      }
      fc.close();
    } catch (Exception e) {
      IoUtils.closeQuietly(fc);
      if (create) {
        throw new IOException(e.getMessage() + " " + path);
      } else {
        result = false;
      }
    }
    return result;
  }
}
