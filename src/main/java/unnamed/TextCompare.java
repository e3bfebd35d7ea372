/*
 * Compares strings without regard to case after replacing each newline with ss and upper-casing
 * both.
 */
package unnamed;

public final class TextCompare {

    
    /**
     * Returns 0 when the normalized first string starts with the normalized second, otherwise
     * their compareTo difference. Example: "ab\ncd" against "abss" gives 0, since they become
     * ABSSCD and ABSS.
     */
    public static int compareIgnoringNewlines(String durString, String gpxString) {
        String ptn = normalize(gpxString);
        int result;
        
        final boolean matches = normalize(durString)
            .regionMatches(true, 0, ptn, 0, ptn.length());

        if(matches) {
            result = 0;
        }
        else {
            result = normalize(durString).compareTo(normalize(ptn));
        }
                
        return result;
    }
    
    private static String normalize(String str) {
        String s = str;
        int p;
        
        if((p = str.indexOf('\n')) != -1) {
            while(p != -1) {
                s = s.substring(0, p) + "ss" + s.substring(p + 1, s.length());
                p = s.indexOf('\n');
            }
            return s.toUpperCase();
        }
        return s.toUpperCase();
    }

}
