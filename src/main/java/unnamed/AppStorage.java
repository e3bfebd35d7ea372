/*
 * Finds or creates the application directory on the device file system through FileConnection and
 * caches its URL in settings under "app". getAppDirectory2 first tries the cached URL, then root
 * entries whose names contain appName. Failing both, it creates appName under a root, trying the
 * largest root first; if creation at that root fails, findDirectory searches one or two levels
 * deeper. ensureDirectory does the checking and creating. Failures leave as unchecked throws
 * through sneakyThrow.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

public class AppStorage {
    private PropertyManager settings = null;

    private String appName = null;

    /**
     * Each constructor call sets this, so getInstance returns the most recently constructed
     * object, or null before any.
     */
    private static AppStorage instance;

    public AppStorage(String appName, PropertyManager settings) {
        super();
        this.settings = settings;
        this.appName = appName;
        instance = this;
    }

    public static AppStorage getInstance() {
        return instance;
    }

    /**
     * Only the key "app" resolves, to the application directory; any other key yields null.
     */
    public String resolvePath(String urlPath) {
        if (urlPath.equals("app")) {
            return getAppDirectory2();
        }
        return null;
    }

    public final String makeDirectoryPath(String parentUrl, String parent, String child, boolean isDirectory) {
        String url = null;
        url = parent + child + "/";
        ensureDirectory(url, true);
        return url;
    }

    /**
     * For each listed entry, tries url + entry + appName + "/" and returns the first that can be
     * created or already is a directory. When that attempt throws and depth is above zero, it
     * searches inside the entry with depth one less. Any failure to open or list url yields null.
     */
    private String findDirectory(String url, int depth) {
        String appDir = null;
        FileConnection root = null;
        try {
            root = (FileConnection) Connector.open(url, Connector.READ);
            Enumeration en = root.list();
            while (en.hasMoreElements()) {
                String f = en.nextElement().toString().trim();
                f = TextTools.ensureTrailingSlash(f);
                appDir = url + f + appName + "/";
                try {
                    ensureDirectory(appDir, true);
                    break;
                }
                catch (Exception ex) {
                    if (depth > 0) {
                        appDir = findDirectory(url + f, depth - 1);
                        if (appDir != null) {
                            break;
                        }
                    }
                    // Reached when creation failed and no deeper search found a directory;
                    // clearing here keeps a failed URL from being returned when the list ends.
                    appDir = null;
                }
            }
            root.close();
        }
        catch (Exception ex2) {
            appDir = null;
        }
        return appDir;
    }

    public final String getAppDirectory2() {
        try {
            String appDir;
            String dir;
            appDir = settings.getProperty("app");
            // create is false here, so a cached directory that has vanished is not recreated but
            // falls through to the search.
            if (appDir != null && ensureDirectory(appDir, false)) {
                return appDir;
            }
            Enumeration en = FileSystemRegistry.listRoots();
            Vector v = new Vector();
            while (en.hasMoreElements()) {
                String dirname = en.nextElement().toString();
                dirname = "file:///" + dirname;
                FileConnection root = null;
                root = (FileConnection) Connector.open(dirname, Connector.READ);
                if (root.exists() && root.isDirectory()) {
                    Enumeration en2 = root.list();
                    while (en2.hasMoreElements()) {
                        String f = en2.nextElement().toString();
                        // Entry names are lowercased before searching for appName, which itself is
                        // used as given.
                        int pos = f.toLowerCase().indexOf(appName);
                        if (pos != -1) {
                            String base = root.getURL();
                            base = TextTools.ensureTrailingSlash(base);
                            dir = base + f;
                            dir = TextTools.ensureTrailingSlash(dir);
                            v.addElement(dir);
                        }
                    }
                }
                root.close();
            }
            String[] apps = new String[v.size()];
            for (int i = 0; i < apps.length; i++) {
                apps[i] = (String) v.elementAt(i);
            }
            // The first match, in root order and then listing order, wins and is cached.
            if (apps.length > 0) {
                settings.setProperty("app", apps[0]);
                return apps[0];
            }
            String[] roots = listRootDirectories();
            appDir = null;
            for (int i = 0; i < roots.length; i++) {
                try {
                    dir = roots[i];
                    dir = TextTools.ensureTrailingSlash(dir);
                    appDir = dir + appName + "/";
                    try {
                        ensureDirectory(appDir, true);
                    }
                    catch (Exception ex3) {
                        // Creation at the root failed, so look one level into the root's entries,
                        // then two levels.
                        appDir = findDirectory(roots[i], 0);
                        if (appDir == null) {
                            appDir = findDirectory(roots[i], 1);
                        }
                    }
                }
                catch (Exception ex2) {
                    Log.logException("getAppDirectory() - creating directory \"" + appDir + "\" failed!", ex2);
                    appDir = null;
                    continue;
                }
                // Reached once a root's attempts return normally; continue moves on to the next
                // root only when an exception reaches the catch above.
                break;
            }
            if (appDir == null) {
                throw new Exception("0104 Could not create application directory!");
            }
            settings.setProperty("app", appDir);
            return appDir;
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Lists usable root directories as URLs, logging and skipping roots that do not exist, are not
     * directories or fail to open. The root with the greatest totalSize is swapped to index 0, and
     * the strict comparison keeps the earliest of equal sizes. For sizes 100, 500 and 200 the
     * largest index is 1, giving the 500 root, then 100, then 200. No swap happens when the
     * largest is already first or every size is 0.
     */
    private static String[] listRootDirectories() {
        Vector v = new Vector();
        Enumeration en = FileSystemRegistry.listRoots();
        FileConnection dir = null;
        String dirname = null;
        int largestIndex = -1;
        long largeness = 0;
        for (; en.hasMoreElements(); ) {
            String root = (String) en.nextElement();
            try {
                dirname = "file:///" + root;
                dir = (FileConnection) Connector.open(dirname, Connector.READ);
                if (!dir.exists()) {
                    Log.logFormattedError("0105 Could not open filesystem root @", new String[]{root}, null);
                    continue;
                }
                if (!dir.isDirectory()) {
                    Log.logFormattedError("0106 Root is not a directory? @", new String[]{root}, null);
                    continue;
                }
                String dirName = dir.getURL();
                if (dir.totalSize() > largeness) {
                    largeness = dir.totalSize();
                    largestIndex = v.size();
                }
                v.addElement(dirName);
            }
            catch (Exception ex) {
                Log.logFormattedError("0107 (2)Could not open filesystem root @", new String[]{root}, null);
            }
        }
        String[] roots = new String[v.size()];
        for (int i = 0; i < roots.length; i++) {
            roots[i] = (String) v.elementAt(i);
        }
        if (largestIndex > 0) {
            String first = roots[0];
            roots[0] = roots[largestIndex];
            roots[largestIndex] = first;
        }
        return roots;
    }

    /**
     * True only when the URL opens and exists() reports true; any exception gives false.
     */
    public static boolean exists2(String url) {
        FileConnection rootDirectory = null;
        boolean exists = false;
        try {
            rootDirectory = (FileConnection) Connector.open(url, Connector.READ);
            if (rootDirectory.exists()) {
                exists = true;
            }
            rootDirectory.close();
        }
        catch (Exception ex) {
            exists = false;
        }
        return exists;
    }

    /**
     * Opens url read-write; an existing non-directory raises MessageException. With create false,
     * every failure, including that one, returns false. With create true, a missing directory is
     * made and any failure is rethrown, so a normal return is then always true.
     */
    private static boolean ensureDirectory(String url, boolean create) {
        try {
            boolean exists = false;
            FileConnection rootDirectory = null;
            try {
                rootDirectory = (FileConnection) Connector.open(url);
                if (rootDirectory.exists()) {
                    if (!rootDirectory.isDirectory()) {
                        throw new MessageException("0108 createDirectory(@) a file with the same name already exists!", url);
                    }
                    exists = true;
                }
                else if (create) {
                    rootDirectory.mkdir();
                    exists = true;
                }
                rootDirectory.close();
            }
            catch (Exception ex) {
                if (create) {
                    throw ex;
                }
                exists = false;
            }
            return exists;
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets the compiler accept the throw. The RuntimeException return type
        // lets callers write "throw sneakyThrow(t)" as a statement that ends their method; this
        // method never returns normally.
        throw (T) thrown;
    }
}
