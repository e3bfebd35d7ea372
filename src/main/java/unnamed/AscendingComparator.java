/*
 * Orders two objects ascending by comparing their toString values lexicographically.
 */
package unnamed;

final class AscendingComparator implements ObjectComparator
{
	public final int compare(Object first, Object second)
	{
		return (first.toString()).compareTo(second.toString());
	}
}
