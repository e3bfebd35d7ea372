/*
 * Describes one track whose properties are encoded in its file name. parsePath splits the name on
 * '_' and fills title, month, difficulty, length, height, duration, a coordinate and flag bits by
 * token position. decodeText undoes the '+' escapes in the title. The caller sets sortKey, which
 * selects the field compareBySortKey orders by, and toString prints a short summary.
 */
package unnamed;

public final class Track2 {
    public String path, url;
    public String title;
    /**
     * Set by the caller before sorting; compareBySortKey reads only the receiver's value.
     */
    public int sortKey;
    /**
     * Single bit for the track's month, 1 << monthIndex, where monthIndex is the 1-based month
     * token minus one.
     */
    public int monthMask;
    public int monthIndex;
    public int difficulty;
    public int length;
    private int height;
    public int durationMinutes;
    public Coordinate location;
    /**
     * Bit 0 is read by isFlagged; filled from token 8 after unmasking.
     */
    private int flags;

    public Track2(String path, String url) {
        parsePath(path);
        this.path = path;
        this.url = url;
    }


    /**
     * url stays null for a track built from a path alone.
     */
    public Track2(String path) {
        parsePath(path);
    }

    protected Track2() {
    }


    public final boolean isFlagged() {
        return (flags&(1))!=0;
    }


    /**
     * Reads the track properties from the '_'-separated parts of the file name.
     */
    private void parsePath(String track) {
        this.path = track;
        // Directory and extension are stripped only when a '.' follows the last '/'. Otherwise
        // the whole string, directory included, is split.
        final int locationEnd   = path.lastIndexOf('/');
        final int extensionPos = path.lastIndexOf('.');
        int tokenStart = 0;

        if (locationEnd != -1 && extensionPos > locationEnd) {
            tokenStart = locationEnd + 1;
            track = path.substring(tokenStart, extensionPos);
        } else if (locationEnd == -1 && extensionPos != -1) {
            tokenStart = 0;
            track = path.substring(tokenStart, extensionPos);
        }

        // Tokens past index 8 are ignored, and missing ones leave their fields at defaults. A
        // non-numeric value in a numeric position makes Integer.parseInt throw
        // NumberFormatException out of the constructor.
        final String[] tok = PathUtil.split(track, '_', 'c');

        for (int i = 0; i < tok.length; i++) {
            final String t = tok[i];
            switch (i) {
                case 0:
                    final StringBuffer datbuf = new StringBuffer();
                    decodeText(datbuf, t);
                    title = datbuf.toString();
                    break;

                case 1:
                    // Example: token "3" gives monthIndex 2 and monthMask 4.
                    monthIndex = Integer.parseInt(t) - 1;
                    monthMask = 1 << monthIndex;
                    break;

                case 2:
                    difficulty = Integer.parseInt(t);
                    break;

                case 3:
                    length = Integer.parseInt(t);
                    break;

                case 4:
                    height = Integer.parseInt(t);
                    break;

                case 5:
                    // Parsed only so a non-numeric value fails; the number is not kept.
                    Integer.parseInt(t);
                    break;

                case 6:
                    durationMinutes = Integer.parseInt(t);
                    break;

                case 7:
                    final StringBuffer buf = new StringBuffer(t);
                    // Turns the digit run into two colon-separated triples joined by a comma, and
                    // a leading '-' on either half shifts its inserts by one. Example:
                    // "471530081530" becomes "47:15:30,08:15:30".
                    int pos = buf.charAt(0) == '-' ? 3 : 2;
                    buf.insert(pos, ':');
                    pos += 3;
                    buf.insert(pos, ':');
                    pos += 3;
                    buf.insert(pos, ',');
                    pos += buf.charAt(pos + 1) == '-' ? 4 : 3;
                    buf.insert(pos, ':');
                    pos += 3;
                    buf.insert(pos, ':');

                    location = new Coordinate(buf.toString());

                    break;

                case 8:
                    int i2 =Integer.parseInt(t);
                    // the value is masked with the first two characters of the title
                    if (this.title.length() >= 2)
                     {
                         // Each char is cast to byte first, so a char above 127 is sign-extended
                         // to a negative int. Example: token 67 with title "Ab" gives 67 ^ 65 = 2,
                         // then 2 ^ 98 = 96, so bit 0 is clear.
                         i2 = i2 ^ (int) (byte) this.title.charAt(0);
                         i2 = i2 ^ (int) (byte) this.title.charAt(1);

                     }
                    flags = i2;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Decodes the '+'-escaped text into the buffer.
     */
    private static void decodeText(final StringBuffer buf, final String text) {
        final int length = text.length();
        for (int i = 0; i < length; ++i) {
            char c = text.charAt(i);
            // A '+' escapes the next character, and a letter with no mapping is appended as
            // itself, so "+x" yields "x". A '+' as the last character makes charAt throw
            // StringIndexOutOfBoundsException.
            if (c == '+') {
                i++;
                c = text.charAt(i);

                switch (c) {
                    case 'd':
                        buf.append('.');
                        break;
                    case 'p':
                        buf.append('+');
                        break;
                    case 'b':
                        buf.append(' ');
                        break;
                    case 'l':
                        buf.append('_');
                        break;
                    case 's':
                        buf.append('ß');
                        break;
                    case 'u':
                        buf.append('ü');
                        break;
                    case 'o':
                        buf.append('ö');
                        break;
                    case 'a':
                        buf.append('ä');
                        break;
                    case 'U':
                        buf.append('Ü');
                        break;
                    case 'O':
                        buf.append('Ö');
                        break;
                    case 'A':
                        buf.append('Ä');
                        break;
                    default:
                        buf.append(c);
                }
            } else {
                buf.append(c);
            }
        }
    }


    public final String toString() {
        // Minutes are not zero-padded, so 125 minutes prints as 2.5; difficulty is shown one
        // higher than stored.
        return "Schwierikeit:" + (difficulty + 1) + " Dauer(h):" + (durationMinutes / 60) + "." + (durationMinutes % 60) + " Höhe(m):" + height;
    }


    public final int compareBySortKey(final Track2 e) {
        // Titles sort ascending; the numeric keys subtract this from e, so larger values come
        // first. Example with key 2: difficulty 2 against 5 gives 3, placing this after e. Any
        // other key returns 0 and keeps the input order.
        switch (sortKey) {
            case 1:
                return this.title.compareTo(e.title);
            case 2:
                return e.difficulty - this.difficulty;
            case 3:
                return e.height -this.height ;
            case 4:
                return e.length - this.length;
            default:
                return 0;
        }
    }
}
