package unnamed;

import java.util.Vector;

/**
 * Helper class to ease String operations
 */
public abstract class TextTools {

    /////////////////////////////// private functions ////////////////////////////////

    /**
     * Splits value at ch into target, at most maxFields fields.
     */
    private static void splitInto(String value, int ch, int maxFields, Vector target) {
        // Fields are appended to target, and the limit counts everything already in it, so target
        // should be empty on entry. Example: "a,b,c,d" with maxFields 3 gives "a", "b" and "c,d".
        int next=0;
        int searchStart=0;
        // After this step, a positive maxFields stops the loop once maxFields-1 fields are
        // taken. Zero or a negative maxFields leaves the split unlimited.
        maxFields--;
        while((next=value.indexOf(ch,searchStart))>=0) {
            if(maxFields>=0 && target.size()>=maxFields) {
                break;
            }
            target.addElement(value.substring(searchStart,next));
            searchStart=next+1;
        }
        // The remainder is always added. A value without ch therefore yields one field, and a
        // trailing ch yields an empty last field.
        target.addElement(value.substring(searchStart));
    }

    /////////////////////////////// abstract functions ////////////////////////////////

    public abstract String resolve(String key);

    /////////////////////////////// interface ////////////////////////////////////

    /**
     * Splits value at ch into at most maxFields fields.
     */
    public static String[] split(String value, int ch, int maxFields) {
        // Two fields go through splitOnce, which gives the same result without a Vector.
        if(maxFields==2)
            return splitOnce(value, ch);
        Vector fields=new Vector();
        splitInto(value, ch, maxFields, fields);
        String[] result=new String[fields.size()];
        for(int index=0; index<result.length; index++)
            result[index]=(String) fields.elementAt(index);
        return result;
    }

    /**
     * Splits value at the first occurance of ch.
     */
    public static String[] splitOnce(String value, int ch) {
        String[] result;
        int index;
        if((index=value.indexOf(ch))>=0) {
            result=new String[] { value.substring(0,index), value.substring(index+1) };
        } else {
            result=new String[] { value };
        }
        return result;
    }

    /**
     * Replaces each '@' in the pattern with the next argument.
     */
    public static String format(String pattern, String[] args) {
        // Splitting into args.length+1 parts leaves any '@' past the last argument inside the
        // final part. Example: "@ max: @" with {"3","5"} becomes "3 max: 5".
        StringBuffer buf=new StringBuffer();
        // split the pattern at '@'
        String[] parts=TextTools.split(pattern, '@', args.length+1);
        // Arguments beyond the number of '@' are never appended.
        for(int index=0; index<parts.length; index++) {
            // append one part
            buf.append(parts[index]);
            // replace the delimeter @ with one of the arguments if exists
            if(index<parts.length-1 && args.length>index)
                buf.append(args[index]);
        }
        return buf.toString();
    }

    ////// Expand {....} patterns

    /**
     * Replaces all occurances of variables in form {name} by the return value
     * of resolve, which is implemented by an inherited class.
     */
    public final String expand(String value) {
        // A '{' without a later '}' stops the scan, and the rest is copied verbatim. A name runs
        // up to the first '}', so "{a{b}" resolves "a{b". Example: if resolve("x") returns "1",
        // "a{x}b" becomes "a1b".
        int previous=0;
        int openBracket=0;
        int closeBracket=0;
        StringBuffer result=new StringBuffer();
        for(;;) {
            openBracket=value.indexOf('{', previous);
            closeBracket=value.indexOf('}', openBracket);
            if(openBracket<0 || closeBracket<0)
                break;
            // append the string before the name
            result.append(value.substring(previous, openBracket));
            // append resolved name
            result.append(resolve(value.substring(openBracket+1, closeBracket)));
            // go on after closing bracket
            previous=closeBracket+1;
        }
        // append the rest of the string
        result.append(value.substring(previous));
        return result.toString();
    }

    // Conversion functions

    private static char hexDigit(int value) {
        // Digits above 9 are uppercase letters, and values outside 0..15 give '?'.
        char result=0;
        if(0<=value && value<=9)
            result=(char) (value+'0');
        else if(10<=value && value<=15)
            result=(char) ('A'+(value-10));
        else
            result='?';
        return result;
    }

    /**
     * Only '0'-'9' and uppercase 'A'-'F' are read. Any other character, lowercase included, counts
     * as 0.
     */
    private static byte hexValue(char ch) {
        byte result=0;
        if(ch>='A' && ch<='F')
            result=(byte) (ch-('A'-10));
        else if(ch>='0' && ch<='9')
            result=(byte) (ch-'0');
        return result;
    }

    /**
     * Returns hex string as byte array.
     */
    public static byte[] fromHex(String hex) {
        int length=hex.length();
        // For an odd length the last character is ignored, so "0A1" gives the single byte 0x0A.
        byte[] result=new byte[length/2];
        // The even character is the high nibble: "1F" gives 31.
        for(int index=0; index<length/2; index++)
            result[index]=(byte) ((hexValue(hex.charAt(index<<1))<<4)+hexValue(hex.charAt((index<<1)+1)));
        return result;
    }

    /**
     * Converts a byte array to an hex string.
     */
    public static String toHex(byte[] bytes) {
        int start=0;
        int length=bytes.length;
        StringBuffer buf=new StringBuffer();
        if(start+length>bytes.length)
            length=bytes.length-start;
        for(int index=0; index<length; index++) {
            byte value=bytes[index];
            // The byte is sign-extended before the shift, and the mask keeps only its high nibble,
            // so -1 gives "FF".
            buf.append(hexDigit((value>>>4)&0xf));
            buf.append(hexDigit(value&0xf));
        }
        return buf.toString();
    }

    /**
     * Adds a trailing '/' if dirname does not end with '/'.
     */
    public static String ensureTrailingSlash(String dirname) {
        // extend the name iff it does not end with '/'
        if(dirname.charAt(dirname.length()-1)!='/')
            dirname+="/";
        return dirname;
    }

}
