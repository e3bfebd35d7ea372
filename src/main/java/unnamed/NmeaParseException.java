package unnamed;

/**
 * Thrown while reading NMEA data when a sentence cannot be parsed. The receiver counts these and
 * reconnects only after more than 10 in a row.
 */
public class NmeaParseException extends RuntimeException {

	public NmeaParseException(String message) {
		super(message);
	}
}
