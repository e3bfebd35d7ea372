/*
 * Fetches files over HTTP into a local cache directory and loads a property map from a
 * "properties2.mf" file in that directory. The caller gets the singleton from getInstance, which
 * also runs the license check. fetchFile skips the network when the file is already on disk, when
 * the active flag is set, or when the license check has failed; otherwise it downloads through the
 * shared HttpConnection2 and writes the bytes to disk with a ByteSaveTask. getProperties reads the
 * property file from disk or downloads it, and reloadProperties forces a fresh copy while keeping
 * the old file as a backup.
 */
package unnamed;

import java.io.ByteArrayInputStream;

/**
 * Manages content downloads, file caching, and properties.
 * Provides license checks, property map reading, and versioned file fetching.
 */
public final class ContentManager {

    /**
     * Singleton instance
     */
    private static ContentManager instance;

    /**
     * Cached properties map
     */
    private PropertyMap properties;

    /**
     * When set, network downloads are skipped
     */
    private boolean active;

    /**
     * Result of the license check
     */
    private boolean initialized;

    /**
     * Cached offset for URL path calculation
     */
    private static int pathOffset = 0;

    /**
     * The license check is retried on every call until it succeeds, so a failure at startup is not
     * kept for good.
     */
    public static ContentManager getInstance() {
        if (instance == null) {
            instance = new ContentManager();
        }
        if (!instance.initialized) {
            instance.initialized = AppContext.checkLicense();
        }
        return instance;
    }

    /**
     * Clearing pathOffset makes the next download work out the offset again from its own path.
     */
    public static void reset() {
        instance = null;
        pathOffset = 0;
        FileTask.clearCaches();
    }

    /**
     * Until the license check passes, the flag is forced to true whatever the argument, which
     * makes fetchFile skip every download.
     */
    public final void setActive(boolean active) {
        if (initialized) {
            this.active = active;
        } else {
            this.active = true;
        }
    }

    public final boolean isActive() {
        if (initialized) {
            return active;
        } else {
            return true;
        }
    }

    public final byte[] loadFile(String path) {
        return loadFileRange(path, 0, -1);
    }

    /**
     * forceDownload=true downloads the file again and overwrites it even when it already exists on
     * disk.
     */
    public final byte[] loadForced(String path) {
        return fetchFile(false, path, null, 0, -1, true);
    }

    public final byte[] loadFileRange(String path, int minLength, int version) {
        return loadFileWith(false, path, null, minLength, version);
    }

    /**
     * XOR header decoding is switched on exactly when an explicit URL is given.
     */
    public final byte[] loadFileFrom(String path, String offlineUrl, int minLength, int version) {
        return loadFileWith(offlineUrl != null, path, offlineUrl, minLength, version);
    }

    public final byte[] loadFileWith(boolean decode, String path, String offlineUrl, int minLength, int version) {
        return fetchFile(decode, path, offlineUrl, minLength, version, false);
    }

    /**
     * Returns null instead of throwing when the file is already cached (unless forced), when
     * downloads are off, or when the data is empty or shorter than minLength. A missing parent
     * directory is created first, and in that case the existence check is skipped.
     */
    private byte[] fetchFile(boolean decode, String path, String offlineUrl, int minLength, int version, boolean forceDownload) {
        try {
            String parentPath = FileTask.getParent(path);
            if (!FileTask.exists3(parentPath)) {
                FileTask.createDirectories(parentPath);
            } else if (FileTask.exists3(path) && !forceDownload) {
                return null;
            }
            if (active || !initialized) {
                return null;
            }
            String url = offlineUrl;
            if (url == null) {
                String filePath = path;
                if (pathOffset == 0) {
                    // The offset is taken from the first path only and reused for every later
                    // path, so all paths must share the prefix up to "/net". Example:
                    // "/a/b/net/x.png" gives indexOf 4 and offset 8, which leaves "/x.png" to
                    // append.
                    pathOffset = filePath.indexOf("/net") + 4;
                }
                url = "http://lic.trailmap.example/net" + filePath.substring(pathOffset);
            }
            HttpResult result = new HttpResult();
            byte[] data = HttpConnection2.getInstance().fetch(url, null, null, result);
            // Only buffers longer than 4 bytes whose bytes 1 to 3 are the ASCII letters "PNG" have
            // their header XOR-decoded.
            if (decode && data != null && data.length > 4 && data[1] == 80 && data[2] == 78 && data[3] == 71) {
                XorImageStream.applyXorHeader(data);
            }
            int fileVersion;
            // A version of -1 turns the check off, and a missing or zero "fileversion" header is
            // ignored. Example: when 3 is requested, a server version of 5 throws and 2 is
            // accepted.
            if (result.response != null && (fileVersion = result.response.getIntOrZero("fileversion")) != 0 && version != -1 && fileVersion > version) {
                throw new InvalidVersionException(path, version, fileVersion);
            }
            if (data == null || minLength > data.length || data.length == 0) {
                return null;
            }
            if (data != null) {
                // The data is saved under path, so later calls find it on disk and return null
                // without a download.
                new ByteSaveTask(this, path, 3, data).execute();
            }
            return data;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * The map is cached only after it loads. When no data is found or parsing fails, the field is
     * reset to null so the next call tries again.
     */
    public final PropertyMap getProperties() {
        if (properties == null) {
            properties = new PropertyMap();
            try {
                String propertyPath = new StringBuffer().append(PathUtil.ensureTrailingSlash(getNetPath())).append("properties2.mf").toString();
                byte[] propertyData = FileTask.exists3(propertyPath)
                        ? FileTask.readBytes(propertyPath)
                        : loadFileRange(propertyPath, 0, -1);
                if (propertyData == null) {
                    properties = null;
                    return null;
                }
                properties.readFrom(new ByteArrayInputStream(propertyData));
            } catch (Exception e) {
                Log.logException("Loading \"properties2.mf\" failed!", e);
                properties = null;
            }
        }
        return properties;
    }

    public final boolean propertiesExist() {
        String netPath;
        try {
            netPath = getNetPath();
        } catch (Exception e) {
            return false;
        }
        return FileTask.exists3(new StringBuffer().append(PathUtil.ensureTrailingSlash(netPath)).append("properties2.mf").toString());
    }

    /**
     * The old properties.mf and any stale backup are deleted, and the current file is renamed to
     * .bak so that getProperties finds nothing on disk and downloads. If the download fails, the
     * backup is renamed back and an exception is thrown; if it succeeds, the backup is deleted.
     */
    public final void reloadProperties() {
        try {
            properties = null;
            String filePath = new StringBuffer().append(PathUtil.ensureTrailingSlash(getNetPath())).append("properties2.mf").toString();
            String bakPath = new StringBuffer().append(filePath).append(".bak").toString();
            boolean hasOldFile = false;
            FileTask.deleteIfExists(new StringBuffer().append(PathUtil.ensureTrailingSlash(getNetPath())).append("properties.mf").toString());
            FileTask.deleteIfExists(bakPath);
            if (FileTask.exists3(filePath)) {
                bakPath = new StringBuffer().append(filePath).append(".bak").toString();
                FileTask.renameDirectory(filePath, "properties2.mf.bak");
                hasOldFile = true;
            }
            PropertyMap props = null;
            try {
                props = getProperties();
            } catch (Exception e) {
                // Properties load failed, check below
            }
            if (props == null) {
                if (hasOldFile) {
                    FileTask.renameDirectory(bakPath, "properties2.mf");
                }
                throw new Exception("Laden fehlgeschlagen, bitte prüfe Deine Netzverbindung (z.B. kein APN aktiv?) ");
            }
            try {
                if (bakPath != null) {
                    FileTask.delete(bakPath);
                }
            } catch (Exception e) {
                // Backup delete failed, ignored
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static String getNetPath() {
        String netPath = AppContext.instance.translate("app");
        return new StringBuffer().append(PathUtil.ensureTrailingSlash(netPath)).append("net").toString();
    }

    /**
     * Rethrows a throwable without requiring it to be declared
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
