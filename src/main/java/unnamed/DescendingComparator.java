/*
 * Orders objects descending by comparing their toString values with the operands swapped, so
 * larger strings come first.
 */
package unnamed;

final class DescendingComparator implements ObjectComparator
{
	public final int compare(Object first, Object second)
	{
		String firstString = first.toString();
		String secondString = second.toString();
		int value = (secondString).compareTo(firstString);
		return value;
	}
}
