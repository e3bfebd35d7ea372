package unnamed;

/**
 * RSA key parameters: modulus and exponent
 */
public class RsaKeyParams extends CipherParameters
{
	public BigKey	modulus;
	public BigKey	exponent;

	/**
	 * The privateKey flag is not stored; only the modulus and exponent are kept.
	 */
	public RsaKeyParams(boolean privateKey, BigKey modulus, 
				BigKey exponent)
	{
		super(false);

		this.modulus = modulus;
		this.exponent = exponent;
	}
}
