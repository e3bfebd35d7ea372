/*
 * An abstract form with one text field plus back and OK commands. show remembers the current
 * screen and displays the form, and dismiss restores that screen once. Subclasses must supply
 * commandAction, and may override onAccept, which does nothing here.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * A form with a single text field and back and OK commands.
 */
public abstract class NameForm extends Form implements CommandListener {

    private static Command backCommand = GuiMaster.backCommand;
    private static Command okCommand = new Command("Ok", Command.OK, 0);

    public TextField textField;
	private Displayable previousScreen;

    public final String getText() {
        return textField.getString();
    }

    public NameForm(String title, String fieldLabel, String defaultText, int maxChars, int constraints) {
        super(title);
        textField = null;
        addCommand(backCommand);
        addCommand(okCommand);
        textField = new TextField(fieldLabel, defaultText, maxChars,
                constraints);
        append(textField);
        setCommandListener(this);
    }

	public NameForm(String title, String fieldLabel, String defaultText) {
		// Defaults to at most 128 characters with no input constraint.
		this(title, fieldLabel, defaultText, 128, TextField.ANY);
	}

    public final void show() {
		ScreenManager holder = GuiMaster.getDisplayHolder();
		// The previous screen is saved before switching, so dismiss has somewhere to return to.
		previousScreen = holder.currentScreen;
		GuiMaster.getDisplayHolder().setScreen(this);
	}

	public final void dismiss() {
		if (this.previousScreen != null) {
			GuiMaster.getDisplayHolder().setScreen(this.previousScreen);
			// Clearing the reference makes a second dismiss do nothing.
			this.previousScreen = null;
		}
	}

	public void onAccept() {
    }
}
