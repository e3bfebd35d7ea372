package unnamed;

/**
 * An RSA input block that does not fit the key: longer than the modulus allows, or with a value
 * not below the modulus. Unchecked, since RsaEngine.processBlock declares no exceptions.
 */
public class DataLengthException extends RuntimeException {

	public DataLengthException() {
		super("input too large for RSA cipher");
	}

	public DataLengthException(String message) {
		super(message);
	}
}
