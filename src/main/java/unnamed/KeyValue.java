/*
 * Holds a key/value string pair and converts it to and from a shifted text form "key=value", where
 * each character is moved by an amount taken in turn from a byte array. encode() subtracts the
 * amounts and the byte-array constructor adds them back.
 */
package unnamed;

public final class KeyValue
{
    public String key;
    public String value;

    public KeyValue(String key, String value)
    {
        this.key = key;
        this.value = value;
    }

    // Shifts each character by an offset derived from the key bytes, then splits at "="
    public KeyValue(String rawText, byte[] keyBytes)
    {
        StringBuffer decodedBuffer = new StringBuffer(rawText);
        int totalLength = decodedBuffer.length();
        int keyIndex = 0;
        int currentShift = 0;
        int idx = 0;

        while (idx < totalLength) {
            // Each shift is (b % 5) + 1, which ranges from -3 to 5 because % keeps the sign. When
            // the bytes run out, one character reuses the last shift while the index wraps, so
            // bytes {7, 3} give shifts 3, 4, 4, 3, 4, 4; encode() follows the same sequence.
            if (keyIndex < keyBytes.length) {
                currentShift = (keyBytes[keyIndex] % 5) + 1;
                keyIndex++;
            } else {
                keyIndex = 0;
            }

            char original = decodedBuffer.charAt(idx);
            // char arithmetic wraps modulo 65536, so adding the shift exactly undoes encode()'s
            // subtraction.
            char shifted = (char)(original + currentShift);
            decodedBuffer.setCharAt(idx, shifted);

            idx++;
        }

        String s = decodedBuffer.toString();
        int eq;

        // Splits at the first '='; with no '=' or one at position 0, key and value stay null.
        if ((eq = s.indexOf("=")) > 0)
        {
            key = s.substring(0, eq);
            value = s.substring(eq + 1);
        }
    }

    /**
     * value must be non-null here, otherwise indexOf throws NullPointerException.
     */
    public final boolean hasDot()
    {
        return value.indexOf('.') != -1;
    }

    public final String encode(byte[] keyBytes)
    {
        StringBuffer encodeBuffer = new StringBuffer();
        encodeBuffer.append(key);
        encodeBuffer.append("=");
        encodeBuffer.append(value);
        int totalLength = encodeBuffer.length();
        int counter = 0;
        int step = 0;
        int pattern = 0;

        while (counter < totalLength) {
            if (pattern < keyBytes.length) {
                step = (keyBytes[pattern] % 5) + 1;
                pattern++;
            } else {
                pattern = 0;
            }

            char current = encodeBuffer.charAt(counter);
            char encoded = (char)(current - step);
            encodeBuffer.setCharAt(counter, encoded);

            counter++;
        }

        return encodeBuffer.toString();
    }
}
