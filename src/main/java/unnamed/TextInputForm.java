/*
 * Modal text-entry dialog: one text field plus Back and OK commands, whose presses a
 * TextInputListener handles. The listener reads the field through the static accessors and stores
 * the text with setResult before hiding the form. show clears any earlier text first, so after
 * Back the text result stays null.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

/**
 * Modal dialog for text input.
 */
public final class TextInputForm extends MessageForm {

    /**
     * Static, so every form and its listener compare against the same instances, since
     * TextInputListener matches commands by reference.
     */
    private static final Command backCommand = new Command("Zurück", Command.BACK, 0);
    private static final Command okCommand = new Command("Ok", Command.OK, 1);

    /** text field */
    private TextField textField = null;
    /** result */
    private String result = null;

    public final String getResult2() {
        return result;
    }

    public TextInputForm(String caption, String title, String text, int maxLength, int contrains) {
        super("", caption, 99);
        addCommand(backCommand);
        addCommand(okCommand);
        // The field length is taken from the maxLength argument.
        textField = new TextField(title, text, maxLength, contrains);
        append(textField);
        setCommandListener(new TextInputListener(this));
    }

    public TextInputForm(String caption, String title, String text) {
        this(caption, title, text, 128, TextField.ANY);
    }

    public final void show() {
        result = null;
        super.show();
    }

    /**
     * Clears the stored text before returning, so call getResult2 first or the entered text is
     * lost.
     */
    public final int getResult() {
        result = null;
        return super.getResult();
    }

    static Command getBackCommand() {
        return backCommand;
    }

    static Command getOkCommand() {
        return okCommand;
    }

    static TextField getTextField(TextInputForm wizard) {
        return wizard.textField;
    }

    /**
     * Returns the value it stores, so the caller can use it directly.
     */
    static String setResult(TextInputForm wizard, String result) {
        wizard.result = result;
        return result;
    }


}
