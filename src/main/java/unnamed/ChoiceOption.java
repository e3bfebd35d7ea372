/*
 * One entry of a ChoiceInput. ChoiceInput.addOption fills in index, and getValue always returns
 * null.
 */
package unnamed;

final class ChoiceOption implements FormField
{
	public String key, text;
	public boolean locked;
	int index;

	public ChoiceOption(final String key, final String text, final boolean locked)
	{
		this.key = key;
		this.text = text;
		this.locked = locked;
	}

	public final String getKey()
	{
		return key;
	}

	public final String getValue()
	{
		return null;
	}
}
