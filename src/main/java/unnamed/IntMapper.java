package unnamed;

/**
 * A single-method mapping, so implementations can be passed as callbacks.
 */
public interface IntMapper
{
	/**
	 * Do mapping.
	 * @param integer Input integer
	 * @return mapped value
	 */
	int map(int integer);
}
