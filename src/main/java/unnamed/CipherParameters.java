/*
 * Base parameter type for ciphers; neither constructor stores anything.
 */
package unnamed;

public class CipherParameters
{
	public CipherParameters()
	{
	};

	public CipherParameters(boolean valid)
	{
	};
}
