/*
 * The constructor keeps only modulus and exponent; the private-key flag is not stored, and the
 * parent always gets false.
 */
package unnamed;

import java.math.BigInteger;

/**
 * RSA key parameters: modulus and exponent
 */
public class RsaKeyParams extends CipherParameters
{
	public BigInteger	modulus;
	public BigInteger	exponent;

	public RsaKeyParams(boolean privateKey, BigInteger modulus, 
				BigInteger exponent)
	{
		super(false);

		this.modulus = modulus;
		this.exponent = exponent;
	}
}
