package unnamed;

/**
 * Checked failure of the GPS, file and map layers. The message may hold '@' placeholders that are
 * filled from the argument, as with MessageException.
 */
public class GpsException extends Exception {

	public GpsException(String message) {
		super(message);
	}

	/**
	 * Example: ("0016 Service search timeout, timeoutvalue: @", "30000") gives "0016 Service search
	 * timeout, timeoutvalue: 30000".
	 */
	public GpsException(String formatString, String arg) {
		super(TextTools.format(formatString, new String[] { arg }));
	}
}
