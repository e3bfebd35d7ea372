/*
 * Builds a directory listing from an ls-style argument string: tokens starting with '-' add flag
 * letters, any other token sets the path, and the entries of the resolved directory are stored as
 * full paths. entries stays null when the path does not lead to an existing directory, and the
 * no-argument constructor makes such an empty listing.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public class DirectoryListing {
    String[] entries;
    boolean showAll;
    boolean longFormat;
    
    public DirectoryListing(FileBrowser caller, String paramString) throws IOException {
        entries = null;
        showAll = false;
        longFormat = false;
        String s = "./";
        String flags = "";
        
        // Arguments like "-al docs" give the flags "al" and the path "docs". When several path
        // tokens appear the last one wins, a lone "-" adds nothing, and without arguments the path
        // is "./".
        if (paramString != null) {
            paramString = paramString.trim();
            StringBuffer flagBuffer = new StringBuffer(4);
            Tokenizer tokenizer = new Tokenizer(paramString, " ");
            
            while (tokenizer.hasMoreTokens()) {
                if (((paramString = tokenizer.nextToken()).charAt(0)) == '-') {
                    if (paramString.length() > 1) {
                        flagBuffer.append(paramString.substring(1));
                    }
                } else {
                    s = paramString;
                }
            }
            
            flags = flagBuffer.toString();
        }

        showAll = flags.indexOf('a') != -1;
        longFormat = flags.indexOf('l') != -1;
        
        {
            {
                FileConnection fileConnection;
                // A resolved path that is not an existing directory is cut back to its parent, so
                // ".../dir/a.txt" becomes ".../dir/". A path that ends in '/' or has no '/' is
                // kept as it is.
                if (!(fileConnection = (FileConnection) Connector.open(s = caller.resolvePath(s))).exists() || !fileConnection.isDirectory()) {
                    int i;
                    if ((i = s.lastIndexOf('/')) != -1 && i != s.length() - 1) {
                        s.substring(i + 1);
                        s = s.substring(0, i + 1);
                    }
                }
                
                fileConnection.close();
                // The connection is opened again on the possibly shortened path; if that path is
                // missing or is not a directory, the constructor returns with entries still null.
                if (!(fileConnection = (FileConnection) Connector.open(s)).exists()) {
                    fileConnection.close();
                    return;
                }

                if (!fileConnection.isDirectory()) {
                    fileConnection.close();
                    return;
                }
                
                Enumeration fileEnumerator = fileConnection.list();
                Vector pathVector = new Vector();
                
                while (fileEnumerator.hasMoreElements()) {
                    paramString = (String) fileEnumerator.nextElement();
                    // Each child name is appended to the directory path, with a trailing slash
                    // ensured, giving one full path per entry.
                    pathVector.addElement(new StringBuffer().append(PathUtil.ensureTrailingSlash(s)).append(paramString).toString());
                }
                
                fileConnection.close();
                entries = new String[pathVector.size()];
                
                for (int j = 0; j < entries.length; j++) {
                    entries[j] = (String) pathVector.elementAt(j);
                }
            }
            
            return;
        }
    }

    public DirectoryListing() {
        this.entries = null;
        this.showAll = false;
        this.longFormat = false;
    }

    /**
     * Returns 0 when first starts with second, ignoring case, as in ("Photos", "pho"). Otherwise
     * it orders the uppercase forms, so ("pho", "Photos") is negative, because the prefix test
     * needs first to be at least as long as second.
     */
    public static int compareNames(String first, String second) {
        String first_copy = first;
        String second_copy = second;
        second = second.toUpperCase();
        first = first.toUpperCase();
        return first.regionMatches(true, 0, second, 0, second.length()) ? 0 : first_copy.toUpperCase().compareTo(second_copy.toUpperCase());
    }
}
