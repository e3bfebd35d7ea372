/*
 * A choice list whose value is the keys of its selected, unlocked options, joined with "@". When
 * none qualify, it shows a notice instead.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;

final class ChoiceInput extends ChoiceGroup implements FormField
{
	private String key, label;
	private Vector options;

	public ChoiceInput(final String key, final String label, int choiceType, final String errorLabel)
	{
		super(label, choiceType);
		options = new Vector();
		this.key = key;
		this.label = errorLabel;
	}

	public final int addOption(final ChoiceOption option)
	{
		// Remembers the position that append returns, so getValue can test isSelected for this
		// option.
		option.index = append(option.text, null);
		options.addElement(option);
		return option.index;
	}

	public final String getKey()
	{
		return key;
	}

	public final String getValue()
	{
		String result = null;
		ChoiceOption option;
		for(int i = 0, s = options.size(); i < s; i++)
		{
			option = (ChoiceOption)options.elementAt(i);
			if(!option.locked && isSelected(option.index))
			{
				if(result == null)
					result = option.key;
				else
					result += "@" + option.key;
			}
		}

		// With no selection, or only locked ones selected, it shows a notice built from the error
		// label and returns null.
		if(result == null)
			MessageForm.showErrorNotice(PathUtil.interleave("0168 Bitte wähle für \"@\" einen Wert aus!", new String[] {label}));

		return result;
	}
}
