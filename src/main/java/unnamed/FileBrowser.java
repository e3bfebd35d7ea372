package unnamed;

import java.io.Writer;
import java.util.Date;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Resolves paths inside a root directory of the file system and lists
 * directories `ls`-style. Tracks the current working directory
 * relative to the root (always `/` at start).
 */
public class FileBrowser {
    String root;
    String cwd;

    /**
     * Backslashes become slashes and root always ends with '/', e.g. a\b becomes a/b/. An empty
     * path throws at charAt.
     */
    public FileBrowser(String path) {
        this.root = "/";
        this.cwd = "/";
        this.root = normalizeSlashes(path);
        if (this.root.charAt(this.root.length() - 1) != '/') {
            this.root += '/';
        }
        this.cwd = "/";
    }

    public final String getCwd() {
        return this.cwd;
    }

    public final String resolvePath(String path) {
        return resolveAgainstCwd(normalizeSlashes(path));
    }

    /**
     * resolvePath, then strip the leading root — i.e., the protocol-style
     * filename the user typed, with the CWD already applied.
     */
    public final String toRootRelative(String userPath) {
        String norm = normalizeSlashes(userPath);
        String abs = resolveAgainstCwd(norm);
        // strip root prefix, keeping the root's last slash so result starts with '/'
        return stripTrailingSlash(abs.substring(root.length() - 1).trim());
    }

    /**
     * If the given path lies inside the configured root, return it as a
     * protocol-style filename (root stripped, forward-slashed, no trailing
     * slash). Otherwise return null.
     *
     * @param userPath path the user typed
     * @return protocol-style filename inside the root, or null if
     *         the path falls outside it
     */
    public final String toRelativeIfInside(String userPath) {
        // Unlike toRootRelative, the path is not resolved against the cwd; it must already start
        // with the root.
        String abs = normalizeSlashes(userPath);
        if (!abs.startsWith(this.root)) {
            return null;
        }
        // Starting with the root is not enough, since root + "../x" still climbs out, so the ..
        // segments are counted.
        String rel = abs.substring(this.root.length() - 1).trim();
        if (escapesRoot(rel)) {
            return null;
        }
        return stripTrailingSlash(rel);
    }

    public final boolean changeDirectory(String path) {
        try {
            String path2 = resolvePath(path);
            if (path2.equals("")) {
                path2 = "/";
            }
            FileConnection fc = (FileConnection)Connector.open(path2);
            try {
                if (!fc.exists() || !fc.isDirectory()) {
                    return false;
                }
            } finally {
                fc.close();
            }
            // cwd keeps the root's last slash, so it starts with '/' and ends without one unless
            // it is "/" itself.
            this.cwd = path2.substring(this.root.length() - 1).trim();
            this.cwd = stripTrailingSlash(this.cwd);
            return true;
        } catch (Throwable t) {
            // Rethrows whatever Connector or FileConnection threw, checked or not, without
            // wrapping it.
            throw sneakyThrow(t);
        }
    }

    public final boolean isInsideRoot(String path, boolean isAbsolute) {
        // The path is only normalized, never resolved against the cwd.
        String path2 = normalizeSlashes(path);
        if (!path2.startsWith(this.root)) {
            return false;
        }
        if (escapesRoot(path2.substring(this.root.length() - 1))) {
            return false;
        }
        return true;
    }

    public final boolean isInsideRootOrRelative(String str, boolean isAbsolute) {
        // Relative input is resolved against the cwd first; absolute input only has its slashes
        // normalized.
        String path2 = isAbsolute ? normalizeSlashes(str) : resolvePath(str);
        return path2.startsWith(this.root) && !escapesRoot(path2.substring(this.root.length() - 1));
    }

    /**
     * True if the `..` segments of a root-relative path climb above
     * the root.
     */
    private static boolean escapesRoot(String rel) {
        // Depth goes up per named segment; empty and "." segments don't count. E.g. "/a/../.."
        // goes 1, 0, -1 and escapes, while "/a/.." does not.
        int depth = 0;
        Tokenizer tokens = new Tokenizer(rel, "/");
        while (tokens.hasMoreTokens()) {
            String token = tokens.nextToken().trim();
            if (token.equals("..")) {
                if (--depth < 0) {
                    return true;
                }
            } else if (token.length() > 0 && !token.equals(".")) {
                depth++;
            }
        }
        return false;
    }

    public final boolean listDirectory(String path, Writer w) {
        try {
            DirectoryListing listing = new DirectoryListing(this, path);
            String[] files = listing.entries;
            // A null entry list makes the call return false with nothing written.
            if (files == null) {
                return false;
            }
            for (int i = 0; i < files.length; i++) {
                FileConnection fc = (FileConnection)Connector.open(files[i]);
                // Hidden entries are skipped unless the listing asks for all; this method always
                // writes the long format.
                try {
                    if (listing.showAll || !fc.isHidden()) {
                        writeDetails(fc, w);
                        w.write("\r\n");
                    }
                } finally {
                    fc.close();
                }
            }
            return true;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public final boolean listContents(String path, Writer w) {
        try {
            DirectoryListing listing = new DirectoryListing(this, path);
            String[] files = listing.entries;
            if (files == null) {
                return false;
            }
            for (int i = 0; i < files.length; i++) {
                FileConnection fc = (FileConnection)Connector.open(files[i]);
                try {
                    if (listing.showAll || !fc.isHidden()) {
                        // longFormat picks the ls -l line over the bare name; every line ends in CRLF.
                        if (listing.longFormat) {
                            writeDetails(fc, w);
                        } else {
                            w.write(nameOf(fc));
                        }
                        w.write("\r\n");
                    }
                } finally {
                    fc.close();
                }
            }
            return true;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * The leaf name with any trailing slash (the dir marker on some
     * filesystems) trimmed off.
     */
    private static String nameOf(FileConnection fc) {
        String name = fc.getName();
        if (name.endsWith("/")) name = name.substring(0, name.length() - 1);
        return name;
    }

    /**
     * Convert Windows backslashes to forward slashes — the rest of the
     * code assumes a single separator.
     */
    static String normalizeSlashes(String str) {
        return str.replace('\\', '/');
    }

    private String resolveAgainstCwd(String userPath) {
        String path;
        // Relative paths start from root plus cwd (cwd's leading slash dropped, root's kept);
        // absolute ones start from the root. E.g. root "R/", cwd "/a", input "b/../c" gives "R/a",
        // "R/a/b", "R/a", "R/a/c".
        if (userPath.length() == 0 || userPath.charAt(0) != '/') {
            path = this.root + this.cwd.substring(1);
        } else {
            path = this.root;
        }
        // The trailing slash is dropped so each segment can be appended as '/' + token.
        if (path.charAt(path.length() - 1) == '/') {
            path = path.substring(0, path.length() - 1);
        }
        Tokenizer tokens = new Tokenizer(userPath, "/");
        while (tokens.hasMoreTokens()) {
            String token = tokens.nextToken().trim();
            if (!token.equals(".")) {
                if (token.equals("..")) {
                    // Clamp to root — any number of `..` segments above
                    // the root stays at the root rather than walking out.
                    if (path.startsWith(this.root)) {
                        // Once path is cut down to the root without its slash it no longer starts
                        // with root, so further .. segments leave it there.
                        int slash = path.lastIndexOf(47);
                        if (slash != -1) {
                            path = path.substring(0, slash);
                        }
                    }
                } else if (token.equals("~")) {
                    // ~ jumps back to the root, without its trailing slash.
                    path = this.root.substring(0, this.root.length() - 1).trim();
                } else {
                    path = path + '/' + token;
                }
            }
        }
        // A trailing slash on the input is kept on the result.
        if (!userPath.equals("") && userPath.charAt(userPath.length() - 1) == '/') {
            path = path + '/';
        }
        // Anything shorter than the root, such as the slashless root left by .., becomes the root
        // itself.
        if (path.length() < this.root.length()) {
            path = this.root;
        }
        return path;
    }

    /**
     * Write a `ls -l`-style line for the given connection: 10-char mode
     * string, fake nlink/owner/group columns, right-aligned size,
     * last-modified timestamp, name.
     */
    private void writeDetails(FileConnection fc, Writer w) {
        try {
            // Mode string: d or -, then r only if readable, w always, then seven dashes, ten
            // characters in all.
            StringBuffer line = new StringBuffer(13);
            if (fc.isDirectory()) {
                line.append('d');
            } else {
                line.append('-');
            }
            if (fc.canRead()) {
                line.append('r');
            } else {
                line.append('-');
            }
            line.append('w');
            line.append("-------");
            w.write(line.toString());
            w.write(" ");
            w.write(" ");
            w.write(" ");
            // Link count column: 3 for directories, 1 for files.
            w.write(fc.isDirectory() ? String.valueOf(3) : String.valueOf(1));
            w.write(" ");
            w.write("user");
            w.write(" ");
            w.write("group");
            w.write(" ");

            String pad = "            ";
            // Size is right-aligned in 12 columns; directories show 0, and wider numbers are
            // written unpadded.
            long size = fc.isDirectory() ? 0L : fc.fileSize();
            String str2 = String.valueOf(size);
            if (str2.length() > pad.length()) {
                w.write(str2);
            } else {
                w.write(pad.substring(0, pad.length() - str2.length()) + str2);
            }
            w.write(" ");
            w.write(DateFormatter.formatDate(new Date(fc.lastModified())));
            w.write(" ");
            w.write(nameOf(fc));
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Drop a single trailing slash from a path, unless the path is just
     * "/" (don't strip the only slash). Used so that paths built from
     * the root prefix don't end with a dangling '/'.
     */
    private static String stripTrailingSlash(String s) {
        // The length check keeps "/" as it is.
        if (s.length() > 1 && s.charAt(s.length() - 1) == '/') {
            return s.substring(0, s.length() - 1);
        }
        return s;
    }

    public FileBrowser() {
    }

    /**
     * True if any of bits 21 to 25 is set.
     */
    public static boolean hasMaskBits(int flags) {
        if ((flags & 0x3e00000) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Rethrows any throwable without declaring it.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at the call site, so checked exceptions pass without
        // a throws clause. The return type lets callers write throw sneakyThrow(t), so the
        // compiler sees the branch end.
        throw (T) thrown;
    }
}
