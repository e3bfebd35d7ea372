/*
 * A text field of up to 256 characters whose text is checked against a pattern when its value is
 * read.
 */
package unnamed;

import javax.microedition.lcdui.TextField;

final class ValidatedTextField extends TextField implements FormField
{
	private String key, pattern, label;

	public ValidatedTextField(final String key, final String label, final String text, final String pattern, final String errorLabel)
	{
		super(label, text, 256, 0);
		this.key = key;
		this.label = errorLabel;
		this.pattern = pattern;
	}

	public final String getKey()
	{
		return key;
	}

	public final String getValue()
	{
		String result = getString();
		// A null or empty pattern means no check. "*" means the text must not be empty, and any
		// other pattern must equal the text exactly.
		if(pattern != null && pattern.length() > 0)
		{
			// Failures are thrown as an undeclared checked Exception, so the message reaches
			// whoever catches Exception around getValue.
			if(pattern.equals("*"))
			{
				if(result.length() == 0)
					throw sneakyThrow(new Exception("Bitte gib für \"" + label + "\" einen Wert ein!"));
			}
			else if(!pattern.equals(result))
				throw sneakyThrow(new Exception("Der eingegebene Wert \"" + result + "\" für \"" + label + "\" stimmt nicht mit dem erwarteten Wert \"" + pattern + "\" überein!"));
		}

		return result;
	}

	// Throws a checked exception without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T
	{
		throw (T)thrown;
	}
}
