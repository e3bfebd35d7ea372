package unnamed;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Diese Klasse dient zu Erzeugung von Aufzählungen mit Trennzeichen.
 */
public final class Tokenizer implements Enumeration {

    /**
     * Das Original
     */
    private String text;
    /**
     * Positionen im Original
     */
    private int position, length;

    /** 
     * Die Beschreibung der Trennzeichen
     */
    private String delims;

    /** 
     * Liefert Trennzeichen als eigene Tokens.
     */
    private boolean returnDelims;

    private boolean pending;
    private int tokenEnd;
    private int mark;

    /**
     * hasSurrogates set to false for now, there is a test,
     * if we have surrogate pairs!
     */
    private int maxDelimiter;
    private boolean hasSurrogates = false;
    private int[] delimiterCodePoints;

    /**
     * maxDelimiter is the largest delimiter code point, so scans reject larger characters without
     * searching delims.
     */
    private void prepare() {
        if (delims == null) {
            maxDelimiter = 0;
            return;
        }
        int cp = 0;
        int cpl = 0;
        int count = 0;
        int max = 0;
        for (int i = 0; i < delims.length(); i += cpl) {
            cp = (int) delims.charAt(i);
            // The range covers both high and low surrogates; any surrogate switches the tokenizer
            // to code point mode.
            if (cp >= Character.MIN_HIGH_SURROGATE && cp <= Character.MAX_LOW_SURROGATE) {
                cp = codePointAt(i, delims);
                hasSurrogates = true;
            }
            if (max < cp) {
                max = cp;
            }
            count++;
            // A supplementary code point takes two chars, so i skips both.
            cpl = codePointLength(cp);
        }
        maxDelimiter = max;
        if (hasSurrogates) {
            delimiterCodePoints = new int[count];
            // j advances by the length of the code point just stored, so it stays aligned with i
            // in the first pass.
            for (int i = 0, j = 0; i < count; i++, j += codePointLength(cp)) {
                cp = codePointAt(j, delims);
                delimiterCodePoints[i] = cp;
            }
        }
    }

    /**
     * Konstruktor
     *
     * @param textToTokenize der zu zerlegende Text
     * @param delimiters die Trennzeichen
     * @param delimitersAreFields ob Trennzeichen als eigene Tokens geliefert werden
     */
    public Tokenizer(String textToTokenize, String delimiters, boolean delimitersAreFields) {
        position = 0;
        // -1 means no result of skipDelims is cached.
        tokenEnd = -1;
        pending = false;
        text = textToTokenize;
        length = text.length();
        delims = delimiters;
        returnDelims = delimitersAreFields;
        prepare();
    }

    /** 
     * Konstruktor, Trennzeichen werden nicht als Tokens geliefert.
     */
    public Tokenizer(String textToTokenize, String delimiters) {
        this(textToTokenize, delimiters, false);
    }

    /**
     * Skips delimiters from startPos unless delimiters are returned as tokens.
     */
    private int skipDelims(int startPos) {
        int position = startPos;
        // A null delimiter string is accepted by the constructor and fails here on first use.
        if (delims == null) {
            throw new NullPointerException();
        }
        // When delimiters are tokens themselves, nothing is skipped.
        while (!returnDelims && position < length) {
            if (!hasSurrogates) {
                char c = text.charAt(position);
                // The cheap range test comes first; indexOf runs only for characters up to
                // maxDelimiter.
                if ((c > maxDelimiter) || (delims.indexOf(c) < 0)) {
                    break;
                }
                position++;
            } else {
                int cp = codePointAt(position, text);
                if ((cp > maxDelimiter) || !isDelimCodePoint(cp)) {
                    break;
                }
                position += codePointLength(cp);
            }
        }
        return position;
    }

    private int scanToken(int startPos) {
        int position = startPos;
        while (position < length) {
            if (!hasSurrogates) {
                char c = text.charAt(position);
                if ((c <= maxDelimiter) && (delims.indexOf(c) >= 0)) {
                    break;
                }
                position++;
            } else {
                int cp = codePointAt(position, text);
                if ((cp <= maxDelimiter) && isDelimCodePoint(cp)) {
                    break;
                }
                position += codePointLength(cp);
            }
        }
        // If no text comes before a delimiter and delimiters are returned, the delimiter itself
        // becomes the token: "a,b" gives "a", ",", "b". Callers ensure startPos < length here.
        if (returnDelims && (startPos == position)) {
            if (!hasSurrogates) {
                char c = text.charAt(position);
                if ((c <= maxDelimiter) && (delims.indexOf(c) >= 0)) {
                    position++;
                }
            } else {
                int cp = codePointAt(position, text);
                if ((cp <= maxDelimiter) && isDelimCodePoint(cp)) {
                    position += codePointLength(cp);
                }
            }
        }
        return position;
    }

    // FIXME: not pretty... some kind of Surrogate helper class or so.. cp values are cached
    //  not sure what to do with supplementary characters
    private boolean isDelimCodePoint(int cp) {
        // Only reached in code point mode, where prepare filled delimiterCodePoints.
        for (int i = 0; i < delimiterCodePoints.length; i++) {
            if (delimiterCodePoints[i] == cp) {
                return true;
            }
        }
        return false;
    }

    /** 
     * Tests if there are more tokens available from this tokenizer's string.
     * 
     * @return  <code>true</code> if and only if there is at least one token
     *          in the string after the current position; <code>false</code>
     *          otherwise.
     */
    public final boolean hasMoreTokens() {
        // The skip result is cached in tokenEnd so nextToken need not scan again; position stays
        // unchanged.
        tokenEnd = skipDelims(position);
        if (tokenEnd >= length) {
            return false;
        }
        return true;
    }

    public final int getPosition() {
        return position;
    }

    public final void saveMark() {
        mark = position;
    }

    /** 
     * Sets the mark that resetToMark() returns to.
     * @param where is the position were the next token should be read from after resetToMark().
     * @see #getPosition
     * @see #resetToMark
     */
    public final void setMark(int where) {
        mark = where;
    }

    public final void resetToMark() {
        // The cached skip result belongs to the old position and must be dropped.
        tokenEnd = -1;
        position = mark;
    }

    /** 
     * Returns the next token from this string tokenizer.
     * 
     * @return     the next token from this string tokenizer.
     * @exception  NoSuchElementException  if there are no more tokens in this
     *               tokenizer's string.
     */
    public final String nextToken() {
        // A cached result from hasMoreTokens is used once, then cleared so the next call scans
        // from the new position.
        position = (tokenEnd >= 0) ? tokenEnd : skipDelims(position);
        pending = false;
        tokenEnd = -1;
        if (position >= length) {
            throw new NoSuchElementException();
        }
        int p = position;
        position = scanToken(position);
        return text.substring(p, position);
    }

    /** 
     * Returns the same value as the <code>hasMoreTokens</code>
     * method. It exists so that this class can implement the
     * <code>Enumeration</code> interface.
     *
     * @return  <code>true</code> if there are more tokens;
     *          <code>false</code> otherwise.
     * @see     java.util.Enumeration
     * @see     java.util.StringTokenizer#hasMoreTokens()
     */
    public final boolean hasMoreElements() {
        return hasMoreTokens();
    }

    /**
     * Returns the same value as the <code>nextToken</code> method,
     * except that its declared return value is <code>Object</code> rather than
     * <code>String</code>. It exists so that this class can implement the
     * <code>Enumeration</code> interface.
     *
     * @return  the next token in the string.
     *
     * @exception NoSuchElementException  if there are no more tokens in this
     *            tokenizer's string.
     * @see     java.util.Enumeration
     * @see     java.util.StringTokenizer#nextToken()
     */
    public final Object nextElement() {
        return nextToken();
    }

    /**
     * Calculates the number of times that nextToken can be called
     * before generating an exception. The current
     * position is not advanced.
     * 
     * @return  the number of tokens remaining in the string using the
     *          current delimiter set.
     * @see     java.util.StringTokenizer#nextToken()
     */
    public final int countTokens() {
        int result = 0;
        int pos = position;
        int start;
        // Works on local positions only, so position and the cached tokenEnd are untouched.
        while (pos < length && (start = skipDelims(pos)) < length) {
            pos = scanToken(start);
            result++;
        }
        return result;
    }

    private static int codePointLength(int cp) {
        return (cp >= Character.MIN_SUPPLEMENTARY_CODE_POINT)
                ? 2
                : 1;
    }

    private static int codePointAt(int index, String text) {
        if (index < 0 || index >= text.length()) {
            throw new StringIndexOutOfBoundsException(index);
        }
        int result;
        char[] value = text.toCharArray();
        int count = text.length();
        char c1 = value[index++];
        // A high surrogate joins the following low surrogate into one code point. A lone surrogate
        // is returned as its own char value.
        if (Character.isHighSurrogate(c1)) {
            if (index < count) {
                char c2 = value[index];
                if (Character.isLowSurrogate(c2)) {
                    result = Character.toCodePoint(c1, c2);
                } else {
                    result = c1;
                }
            } else {
                result = c1;
            }
        } else {
            result = c1;
        }
        return result;
    }
}
