package unnamed;

/**
 * The length error of the RSA block step that SecureRecord runs inline (the same check as
 * RsaEngine.processBlock, which throws DataLengthException).
 */
public final class BlockLengthException extends DataLengthException {

	public BlockLengthException() {
		super("input too large for RSA cipher");
	}
}
