/*
 * Checks text against option names, matched without regard to case, or against a numeric index
 * into them. When there are no options, every text is accepted.
 */
package unnamed;

public final class OptionField extends Validator {
	public String[] options = null;
	
	public OptionField(String[] names) {
		this.options = names;
	}
	
	public OptionField() {
		this.options = null;
	}

	public final int indexOf(String text) {
		for(int i = 0; i < options.length; i++) {
			if(text.equalsIgnoreCase(options[i]))
				return i;
		}
		// A text that matches no name is parsed as a number, and a non-numeric text gives 0.
		// Unlike accept, this does not check the number's range.
		try {
			return Integer.parseInt(text);
		} catch(Exception e) {
			return 0;
		}
	}

	public final boolean validate(String text) {
		return accept(text);
	}

	public final boolean accept(String text) {
		if(options == null)
			return true;
		for(int i = 0; i < options.length; i++) {
			if(text.equalsIgnoreCase(options[i]))
				return true;
		}
		try {
			int index = Integer.parseInt(text);
			if(index >= 0 && index < options.length)
				return true;
			// A number out of range fails without setting name; only non-numeric text gets the
			// message.
			return false;
		} catch (Exception e) {
			this.name = TextTools.format("Ungültiger Wert \"@\"!", new String[] {text});
			return false;
		}
	}
}
