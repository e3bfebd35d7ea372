package unnamed;

import java.util.Vector;

/**
 * Ersetzt einige Routinen aus java.* die mir fehlen auf Anhieb.
 */

public abstract class PathUtil {

    // split with a limit for the max. number of resulting fields in mind that works with java.lang.String
    private static void splitInto(String s, int sepChar, int limit, Vector result) {
        // matchlimit caps how many fields are cut off before the rest; a limit below one makes it
        // negative, and then there is no cap.
        int newpos = 0;
        int matchlimit = limit - 1; // can even be negative
        int i = 0;
        // Separators are single characters, so the next field starts one character after the
        // match.
        while (matchlimit != 0 && (newpos = s.indexOf(sepChar, i)) >= 0) { // indexOf(int)
            result.addElement(s.substring(i, newpos));
            // Checked after adding, so with limit 3 at most two fields are cut: split("a,b,c,d",
            // ',', 3) gives "a", "b", "c,d".
            i = newpos + 1; // 1 == ch.length ... jetzt noch ch variabel
            if (matchlimit >= 0 && result.size() >= matchlimit) {
                break;
            }
        }
        // The last part of the String
        result.addElement(s.substring(i));
    }

    /**
     * Splits s at every occurrence of ch. A limit below one means no limit,
     * a limit of two splits at the first occurrence only.
     */
    public static String[] split(String s, int ch, int limit) {

        // Kann häufig benutzt werden.
        if (limit == 2) {
            // This fast path builds no Vector; splitOnce gives one or two fields.
            return splitOnce(s, ch);
        }

        Vector results = new Vector();
        splitInto(s, ch, limit, results);

        String[] result = new String[results.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (String) results.elementAt(i);
        }
        return result;
    }

    // split with a limit for the max. number of resulting fields in mind
    public static int splitIntoArray(String s, int sepChar, String[] result) {
        // Fills at most result.length fields and returns how many were written; an empty array
        // gets nothing and returns 0.
        int newpos = 0;
        int i = 0;
        int pos = 0;
        while ((pos < result.length) && (newpos = s.indexOf(sepChar, i)) >= 0) { // indexOf(int)
            result[pos++] = s.substring(i, newpos);
            i = newpos + 1; // 1 == ch.length ... jetzt noch ch variabel
        }
        // A remainder is stored only if a slot is free: "a,b,c" into two slots gives "a", "b", and
        // "c" is dropped.
        if (pos < result.length) {
            // The last part of the String
            result[pos] = s.substring(i);
        } else {
            pos = result.length;
        }
        return pos;
    }

    // Optimized split that splits into a maximum of two parts and returns a list of 1 or 2 Strings
    public static String[] splitOnce(String s, int ch) {
        // Only the first occurrence counts: "a=b=c" gives "a" and "b=c"; without a separator the
        // whole string is the only field.
        int newpos = s.indexOf(ch); // indexOf(int)
        String[] result = null;
        if (newpos >= 0) {
            result = new String[2];
            result[0] = s.substring(0, newpos);
            result[1] = s.substring(newpos + 1);
        } else {
            result = new String[1];
            result[0] = s;
        }
        return result;
    }

    /**
     * Left-pads text to five characters with the leading characters of stuffingLeft.
     */
    public static String pad(String text, int width, boolean mode, String stuffingLeft) {
        int idx = 0;
        StringBuffer stuff;
        // idx is how many pad characters are missing. stuffingLeft must be at least that long:
        // "42" with "00000" gives "00042".
        if (((idx = 5 - text.length()) > 0) ? true : false) {
            stuff = new StringBuffer(stuffingLeft.substring(0, idx));
            return stuff + text;
        } else {
            return text;
        }
    }

    /**
     * interleave a String with an array of Strings
     *
     * @param templ the template, '@' marks the places for the fillins
     * @param fillins up to template.length fillins are allowed
     */
    public static String interleave(String templ, String[] fillins) {
        StringBuffer result = new StringBuffer();
        // The limit stops splitting once every fillin has a place, so extra '@' stay in the last
        // part: "a@b@c" with {"X"} gives "aXb@c".
        String[] parts = split(templ, '@', fillins.length + 1);
        for (int i = 0; i < parts.length; i++) {
            result.append(parts[i]);
            // A fillin also follows the last part if one is left: "a@b" with {"X","Y"} gives
            // "aXbY". Fillins beyond the part count are dropped.
            if (fillins.length > i) {
                result.append(fillins[i]);
            }
        }
        return result.toString();
    }

    /**
     * Gets called on {<key>}
     */
    public abstract String resolve(String key);
    private final static char OPEN_PARAM = '{';
    private final static char CLOSE_PARAM = '}';

    /**
     * Replace/substitute parameter within String
     * e.g. "{queryString}" within "http://server:8080/_servlet_/servlet.cls?{querystring}"
     */
    public final String substitute(String text) {
        /**
         * Build up into this Buffer
         */
        StringBuffer result = new StringBuffer();
        int count = 0;
        int posOpen, posClose;

        // A '{' with no later '}' ends substitution and the rest is copied unchanged. "{a{b}"
        // resolves the key "a{b", and "{}" resolves "".
        while ((posOpen = text.indexOf(OPEN_PARAM, count)) >= 0 && (posClose = text.indexOf(CLOSE_PARAM, posOpen)) >= 0) {
            result.append(text.substring(count, posOpen));
            result.append(resolve(text.substring(posOpen + 1, posClose)));
            // Scanning resumes after the closing brace, so text a resolver returns is never
            // substituted again.
            count = posClose + 1;
        }
        result.append(text.substring(count));
        return result.toString();
    }

    private static char hexDigit(int v) {
        // convert integer to hex digit
        if (v >= 0 && v <= 9) {
            // Digits are upper case. Callers pass only 0..15, so '?' should not appear.
            return (char) ('0' + v);
        } else if (10 <= v && v <= 15) {
            return (char) ('A' + (v - 10));
        } else {
            return '?';
        }
    }

    private static byte hexValue(char c) {
        // convert hex to integer
        if (c >= 'A' && c <= 'F') {
            return (byte) (c - 'A' + 10);
        } else if (c >= 'a' && c <= 'f') {
            return (byte) (c - 'a' + 10);
        } else if (c >= '0' && c <= '9') {
            return (byte) (c - '0');
        } else {
            // Non-hex characters count as 0: "zz" decodes to byte 0.
            return 0;
        }
    }

    /** 
     * Converts a string with 2n bytes to an array of n bytes. 
     * i.e. fromHex("c2b04354312d453537363038") -> {0xC2 0xB0 0x43 0x54 0x31 0x2D 0x45 0x35 0x37 0x36 0x30 0x38}
     */
    public static byte[] fromHex(String s) {
        int l = s.length();
        // An odd trailing character is ignored: "abc" gives one byte, 0xAB.
        byte[] result = new byte[l / 2];
        for (int i = 0; i < l / 2; i++) {
            // The even index is the high nibble. Values above 0x7F become negative bytes, for
            // example "c2" gives -62.
            result[i] = (byte) ((hexValue(s.charAt(i << 1)) << 4) + hexValue(s.charAt((i << 1) + 1)));
        }
        return result;
    }

    /** Converts an array of n bytes to a string with 2n bytes, each byte formatted as a two digit hex number */
    public static String toHex(byte[] source) {
        int length = source.length;
        StringBuffer result = new StringBuffer();
        if (length + 0 > source.length) {
            length = source.length;
        }

        for (int i = 0; i < length; i++) {
            int c;
            // convert to two digit hex number
            c = source[i] & 0xF;
            // The byte is sign-extended to int before the shift, and & 0xF keeps only the high
            // nibble: -62 gives "C2".
            result.append(hexDigit((source[i] >>> 4) & 0xF));
            result.append(hexDigit(c));
        }
        return result.toString();
    }

    /** 
     * Compares only the beginnings of two byte arrays up to the given index 
     */
    public static boolean prefixEquals(byte[] b1, byte[] b2, int length) {
        // A null array is never equal, even when both are null.
        if (b1 == null || b2 == null) {
            return false;
        }
        // An array shorter than length counts as unequal. A length of zero or less gives true for
        // any two non-null arrays.
        if (b1.length < length || b2.length < length) {
            return false;
        }
        for (int i = 0; i < length; i++) {
            if (b1[i] != b2[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Appends a trailing slash if missing; an empty folder becomes "/".
     */
    public static String ensureTrailingSlash(String folder) {
        if (folder.length() <= 0) {
            return "/";
        }
        if (folder.charAt(folder.length() - 1) != '/') {
            folder += "/";
        }
        return folder;
    }

    /**
     * Joins base and leaf with exactly one slash between them.
     */
    public static String joinPath(String base, String leaf) {
        // Only one leading slash of leaf is dropped: ("a", "/b") gives "a/b", ("a", "//b") gives
        // "a//b", ("", "b") gives "/b".
        return ensureTrailingSlash(base) + (leaf.startsWith("/") ? leaf.substring(1) : leaf);
    }

    /**
     * Replace all characters not acceptable in URL
     */
    public static String toAscii(String in) {
        StringBuffer out = new StringBuffer();
        int runner = 0;
        int len = in.length();

        while (runner < len) {
            char c = in.charAt(runner);
            // Only ASCII letters and digits and _ - ; . pass unchanged.
            if (('A' <= c && c <= 'Z') || ('a' <= c && c <= 'z') || ('0' <= c && c <= '9') || (c == '_') || (c == '-') || (c == ';') || (c == '.')) {
                out.append(c);
            } else if (c == '\u00fc') {
                // German umlauts and ß become two letters, so the output can be longer than the
                // input.
                out.append("ue");
            } else if (c == '\u00dc') {
                out.append("Ue");
            } else if (c == '\u00f6') {
                out.append("oe");
            } else if (c == '\u00d6') {
                out.append("Oe");
            } else if (c == '\u00e4') {
                out.append("ae");
            } else if (c == '\u00c4') {
                out.append("Ae");
            } else if (c == '\u00df') {
                out.append("ss");
            } else {
                // Every other character, including '/' and space, becomes one space: "Grüße/x"
                // gives "Gruesse x".
                out.append(" ");
            }

            runner++;
        }

        return out.toString();
    }
}
