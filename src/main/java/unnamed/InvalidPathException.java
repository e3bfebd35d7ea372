/*
 * Checked exception; the two-argument form puts paramValue in place of the template's first '@'.
 */
package unnamed;

public final class InvalidPathException extends Exception {

    public InvalidPathException(String pattern, String paramValue) {
        super(PathUtil.interleave(pattern, new String[]{paramValue}));
    }

    public InvalidPathException(String s) {
        super(s);
    }
}
