/*
 * Block sizes for an RSA key, taken from the modulus byte length: encryption accepts one byte less
 * than it emits, so a 1024-bit modulus gives 127 bytes in and 128 out.
 */
package unnamed;

final class RsaEngineState
{

	RsaKeyParams	key;
	boolean			forEncryption;

	public final int getInputLimit()
	{
		RsaKeyParams rsaKey = key;

		int bitSize = rsaKey.modulus.bitLength();
		
		if (forEncryption)
		{
			return (bitSize + 7) / 8 - 1;
		}
		else
		{
			return (bitSize + 7) / 8;
		}
	}

	public final int getOutputLimit()
	{
		RsaKeyParams rsaKey = key;

		int bitSize = rsaKey.modulus.bitLength();
		if (forEncryption)
		{
			return (bitSize + 7) / 8;
		}
		else
		{
			return (bitSize + 7) / 8 - 1;
		}
	}
}
