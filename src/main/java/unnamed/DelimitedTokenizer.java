/*
 * Splits a string into tokens separated by any character of a delimiter set, in the manner of
 * java.util.StringTokenizer, and serves them through Enumeration. The constructor scans the
 * delimiter set once for its highest code point. If the set holds surrogate chars, the constructor
 * also collects its full code points, and every scan then takes a code-point path instead of the
 * char path. hasMoreTokens caches where the next token starts in nextPosition, so nextToken can
 * skip the delimiter pass. nextToken resets that cache afterwards. Delimiters are skipped, not
 * returned as tokens.
 */
package unnamed;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public final class DelimitedTokenizer implements Enumeration {
  private int currentPosition;
  private int nextPosition;
  private int maxPosition;
  private String input;
  private String delimiters;
  private boolean returnDelims;
  private boolean delimsChanged;
  private int maxDelimCodePoint;
  private boolean hasSurrogates = false;
  private int[] delimiterCodePoints;

   /**
    * Despite its name, this prepares the delimiter set. maxDelimCodePoint lets the scanners reject
    * any character above it without searching the set. When a surrogate is seen,
    * delimiterCodePoints is built for isDelimiter.
    */
   private void skipDelimiters() {
    if(this.delimiters == null) {
      this.maxDelimCodePoint = 0;
    } else {
      int maxCodePoint = 0;
      int count = 0;

      int codePoint;
      for(int i = 0; i < this.delimiters.length(); i += charCount(codePoint)) {
        codePoint = this.delimiters.charAt(i);
        // 55296 to 57343 is the UTF-16 surrogate range 0xD800–0xDFFF, so only such chars need full
        // code-point decoding.
        if(codePoint >= 55296 && codePoint <= 57343) {
          codePoint = codePointAt(i, this.delimiters);
          this.hasSurrogates = true;
        }

        if(maxCodePoint < codePoint) {
          maxCodePoint = codePoint;
        }

        ++count;
      }

      this.maxDelimCodePoint = maxCodePoint;
      if(this.hasSurrogates) {
        this.delimiterCodePoints = new int[count];
        int index = 0;

        // This second pass decodes each code point again by offset. charCount moves two chars past
        // supplementary code points, so count entries fill the array exactly.
        for(int offset = 0; index < count; offset += charCount(codePoint)) {
          codePoint = codePointAt(offset, this.delimiters);
          this.delimiterCodePoints[index] = codePoint;
          ++index;
        }
      }

    }
  }

   private DelimitedTokenizer(String input, String delimiters, boolean returnDelims) {
    this.currentPosition = 0;
    this.nextPosition = -1;
    this.delimsChanged = false;
    this.input = input;
    this.maxPosition = input.length();
    this.delimiters = delimiters;
    // The returnDelims parameter is not stored, so the scanners always treat delimiters as
    // separators.
    this.returnDelims = false;
    this.skipDelimiters();
  }

   public DelimitedTokenizer(String input, String delimiters) {
    this(input, delimiters, false);
  }

   /**
    * Returns the first index at or after start that is not a delimiter, or maxPosition if only
    * delimiters remain. It throws NullPointerException when no delimiter set was given.
    */
   private int skipDelimiters(int start) {
    if(this.delimiters == null) {
      throw new NullPointerException();
    } else {
      int position = start;

      while(true) {
        if(!this.returnDelims && position < this.maxPosition) {
          if(!this.hasSurrogates) {
            char ch;
            // The maxDelimCodePoint test short-circuits the indexOf search for characters that
            // cannot be delimiters.
            if((ch = this.input.charAt(position)) <= this.maxDelimCodePoint && this.delimiters.indexOf(ch) >= 0) {
              ++position;
              continue;
            }
          } else {
            int codePoint;
            if((codePoint = codePointAt(position, this.input)) <= this.maxDelimCodePoint && this.isDelimiter(codePoint)) {
              position += charCount(codePoint);
              continue;
            }
          }
        }

        return position;
      }
    }
  }

   /**
    * Returns the exclusive end of the token starting at start, which is the index of the next
    * delimiter or maxPosition. For example, "12;34" with delimiter ";" from 0 returns 2.
    */
   private int scanToken(int start) {
    int position = start;

    while(position < this.maxPosition) {
      if(!this.hasSurrogates) {
        char ch;
        if((ch = this.input.charAt(position)) > this.maxDelimCodePoint || this.delimiters.indexOf(ch) < 0) {
          ++position;
          continue;
        }
      } else {
        int codePoint;
        if((codePoint = codePointAt(position, this.input)) > this.maxDelimCodePoint || !this.isDelimiter(codePoint)) {
          position += charCount(codePoint);
          continue;
        }
      }

      break;
    }

    // When delimiters are returned as tokens and start sits on one, that single delimiter becomes
    // a token of length one.
    if(this.returnDelims && start == position) {
      if(!this.hasSurrogates) {
        char ch;
        if((ch = this.input.charAt(position)) <= this.maxDelimCodePoint && this.delimiters.indexOf(ch) >= 0) {
          ++position;
        }
      } else {
        int codePoint;
        if((codePoint = codePointAt(position, this.input)) <= this.maxDelimCodePoint && this.isDelimiter(codePoint)) {
          position += charCount(codePoint);
        }
      }
    }

    return position;
  }

   /**
    * This is a linear search, used only on the surrogate path where indexOf on chars cannot match
    * a full code point.
    */
   private boolean isDelimiter(int codePoint) {
    for(int i = 0; i < this.delimiterCodePoints.length; ++i) {
      if(this.delimiterCodePoints[i] == codePoint) {
        return true;
      }
    }

    return false;
  }

   public final boolean hasMoreTokens() {
    // The skipped position is kept so that the nextToken call that follows starts there directly.
    this.nextPosition = this.skipDelimiters(this.currentPosition);
    if(this.nextPosition < this.maxPosition) {
      return true;
    } else {
      return false;
    }
  }

   public final String nextToken(boolean includeDelimiter) {
    // A nextPosition of -1 means no position is cached, so delimiters are skipped here instead.
    this.currentPosition = this.nextPosition >= 0?this.nextPosition:this.skipDelimiters(this.currentPosition);
    this.delimsChanged = false;
    this.nextPosition = -1;
    if(this.currentPosition >= this.maxPosition) {
      throw new NoSuchElementException();
    } else {
      int start = this.currentPosition;
      this.currentPosition = this.scanToken(this.currentPosition);
      // includeDelimiter widens the substring by one char to take the delimiter that ended the
      // token, except at end of input. For "12;34" the first call gives "12;" as substring(0,3),
      // and the second gives "34".
      return includeDelimiter
               ?this.input.substring(start, this.maxPosition == this.currentPosition?this.currentPosition:this.currentPosition + 1)
               :this.input.substring(start, this.currentPosition);
    }
  }

   public final boolean hasMoreElements() {
    return this.hasMoreTokens();
  }

   public final Object nextElement() {
    return this.nextToken(false);
  }

   /**
    * Counts the remaining tokens using a local position, so currentPosition and the nextPosition
    * cache are left untouched.
    */
   public final int countTokens() {
    int count = 0;

    for(int position = this.currentPosition; position < this.maxPosition; ++count) {
      position = this.skipDelimiters(position);
      if(position >= this.maxPosition) {
        break;
      }

      position = this.scanToken(position);
    }

    return count;
  }

   private static int charCount(int codePoint) {
    // 65536 (0x10000) is the first code point that needs a surrogate pair.
    return codePoint >= 65536 ? 2 : 1;
  }

   /**
    * Decodes the code point at index. A high surrogate followed by a low one combines; any other
    * char, including a lone surrogate, is returned as is. An index outside the string throws
    * StringIndexOutOfBoundsException.
    */
   private static int codePointAt(int index, String text) {
    if(index >= 0 && index < text.length()) {
      char[] chars = text.toCharArray();
      int length = text.length();
      int position = index;
      char high = chars[position++];
      if(high >= '\ud800' && high <= '\udbff' && position < length) {
        char low = chars[position];
        if(low >= '\udc00' && low <= '\udfff') {
          // This is standard UTF-16 decoding. Shift binds looser than minus, so it computes
          // ((high−0xD800)<<10) + (low−0xDC00) + 0x10000.
          return (high - 55296 << 10) + (low - 56320) + 65536;
        }
      }

      return high;
    } else {
      throw new StringIndexOutOfBoundsException(index);
    }
  }
}
