/*
 * Checks three path and field helpers: joining a folder and a leaf, splitting with a limit, and
 * filling '@' markers.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The path and field rules that the app directory, map and track files rest on. */
public class PathUtilTest {

    @Test
    public void joinPathPutsOneSlashBetweenFolderAndLeaf() {
        assertEquals("file:///e/app/maps", PathUtil.joinPath("file:///e/app", "maps"));
        // A trailing slash on the folder and a leading slash on the leaf collapse into one.
        assertEquals("file:///e/app/maps", PathUtil.joinPath("file:///e/app/", "/maps"));
        // An empty folder still gets the slash.
        assertEquals("/b", PathUtil.joinPath("", "b"));
    }

    @Test
    public void splitKeepsTheRestAfterTheLimit() {
        assertArrayEquals(new String[] {"a", "b=c"}, PathUtil.split("a=b=c", '=', 2));
        // A limit of 0 splits at every separator.
        assertArrayEquals(new String[] {"a", "b", "c"}, PathUtil.split("a=b=c", '=', 0));
        assertArrayEquals(new String[] {"abc"}, PathUtil.split("abc", '=', 2));
    }

    @Test
    public void interleaveFillsTheMarkedPlaces() {
        // One value for two markers fills the first marker and leaves the second as '@'.
        assertEquals("aXb@c", PathUtil.interleave("a@b@c", new String[] {"X"}));
        // Values left over after the last marker are appended at the end.
        assertEquals("aXbY", PathUtil.interleave("a@b", new String[] {"X", "Y"}));
    }
}
