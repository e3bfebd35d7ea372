package unnamed;

/**
 * Message format, e.g. "InvalidVersion: 3!=4 file: a.png".
 */
public final class InvalidVersionException extends RuntimeException {

    /**
     * Constructs exception with file name and expected/actual version info
     * @param filename the file with version mismatch
     * @param expected the version the client expected
     * @param actual the version the server provided
     */
    public InvalidVersionException(String filename, int expected, int actual) {
        super(new StringBuffer()
                .append("InvalidVersion: ")
                .append(expected).append("!=").append(actual)
                .append(" file: ").append(filename)
                .toString());
    }
}
