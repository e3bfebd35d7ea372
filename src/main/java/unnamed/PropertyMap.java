/*
 * Hashtable of string properties that is read from and written as key=value lines. readFrom fills
 * the table from a stream, one LineReader pair at a time. writeTo and writeToWriter walk keys(),
 * so a subclass that overrides keys(), such as OrderedPropertyMap, decides the output order. The
 * typed getters split required keys, which throw, from optional ones, which fall back to "" or 0.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class PropertyMap extends Hashtable {
    public PropertyMap() {
        super();
    }

    public PropertyMap(final int sz) {
        super(20);
    }

    /**
     * Get required value. Throws a RuntimeException if the key is missing.
     */
    public final String getRequired(final String key) {
        Object o;
        // A missing key throws a RuntimeException naming the key. A present value of any type is
        // returned through toString.
        if ((o = get(key)) == null) throw new RuntimeException(
                "Eigenschaft \"" + key + "\" " + "Nicht gefunden" + "!");
        return o.toString();
    }

    public final String getString(final String key) {
        Object o;
        // An absent key yields "" rather than null, so callers can test length(), as
        // MapDescriptor3 does.
        if ((o = get(key)) == null) return "";
        return o.toString();
    }

    public final int getInt(final String key) {
        // Goes through getRequired, so a missing key and a non-numeric value both end in a
        // RuntimeException, each with its own message.
        String val = getRequired(key);
        try {
            return Integer.parseInt(val);
        } catch (Exception ex) {
            throw new RuntimeException("Eigenschaft \"" + key + "\" "
                    + "ist keine ganze Zahl" + "!");
        }
    }

    public final int getIntOrZero(final String key) {
        String val = getString(key);
        if (val == null) return 0;
        if (val.length() == 0) return 0;
        // Text such as "12a" gives 0 here instead of throwing.
        try {
            return Integer.parseInt(val);
        } catch (Exception ex) {
            return 0;
        }
    }


    final public void putLine(final String line) {
        String sp[] = PathUtil.splitOnce(line, '=');
        // A line without '=' is rejected rather than stored with an empty value.
        if (sp.length != 2) throw new IllegalArgumentException(
                "MyHashtable.setValueString(\"" + line + "\") missing \"=\"?");
        // Only the key is trimmed. Spaces around the value are kept, so "a = b" stores the value
        // with its leading space.
        put(sp[0].trim(), sp[1]);
    }

    /**
     * Write contents of hash to stream. For profile-saving/loading.
     * 
     * @param os
     */
    final public void writeTo(final PrintStream os) {
        Enumeration en = keys();
        Object key;
        while (en.hasMoreElements()) {
            key = en.nextElement();
            os.println(key + "=" + get(key));
            // PrintStream swallows IOExceptions, so the error flag is checked after each line. A
            // failed write becomes an IOException thrown unchecked through sneakyThrow.
            if (os.checkError()) throw sneakyThrow(new IOException(
                    "Hash writing error!"));
        }
    }

    /**
     * Write contents of hash to stream. For profile-saving/loading.
     * 
     * @param owr
     * @throws IOException
     */
    final public void writeToWriter(final OutputStreamWriter owr)
            throws IOException {
        Enumeration en = keys();
        Object key;
        String line;
        while (en.hasMoreElements()) {
            key = en.nextElement();
            line = key + "=" + get(key);
            owr.write(line, 0, line.length());
            // Each pair ends with CR+LF. The writer is not flushed here, so the caller must flush
            // or close it.
            owr.write("\r\n", 0, 2); // \r\n, CR+LF, 13+10
        }
    }

    /**
     * Load/read/deserialize hash-table (containing String-key-value-pairs,
     * separated by CR+LF) from stream.
     */
    final public void readFrom(final InputStream is) {
        try {
            LineReader reader;
            String[] key_val = (reader = new LineReader(is)).readPair();
            // readPair returns null at the end of input. A later line with a key already read
            // overwrites the earlier value.
            while (key_val != null) {
                put(key_val[0], key_val[1]); // key-value
                key_val = reader.readPair(); // read next line
            }
        } catch (Throwable t) {
            // Any failure, including a checked IOException from the reader, is rethrown unchanged.
            throw sneakyThrow(t);
        }
    }

    /**
     * Rethrows any throwable without declaring it.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so a checked throwable leaves without being declared. The
        // RuntimeException return type lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }
}
