/*
 * Key subclass created with no modulus and no exponent.
 */
package unnamed;

public final class RsaCrtKeyParams extends RsaKeyParams
{
	public RsaCrtKeyParams()
	{
		super(true, null, null);
	}
}
