/*
 * Accepts RMS records whose bytes start with the given prefix. A null candidate, or one shorter
 * than the prefix, is rejected, and an empty prefix accepts every non-null record.
 */
package unnamed;

import javax.microedition.rms.RecordFilter;

final class PrefixRecordFilter implements RecordFilter {
    private final byte[] prefix;
    
    PrefixRecordFilter(final byte[] prefix) {
        this.prefix = prefix;
    }

    public final boolean matches(final byte[] candidate) {
        final byte[] match = this.prefix;
        final int length = prefix.length;
        if (match == null || candidate == null || match.length < length || candidate.length < length)
            return false;
        for (int i = 0; i < length; ++i)
            if (match[i] != candidate[i]) return false;
        return true;
    }
}
