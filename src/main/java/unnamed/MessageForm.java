/*
 * Shows a message with a set of commands chosen by a type code, and leaves showing, hiding and
 * waiting to a DialogScreen created in the constructor. The static helpers build an error form or
 * a yes/no question form.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

public class MessageForm extends Form implements CommandMapper {
  private static final IndexedCommand cancelCommand = new IndexedCommand("Abbrechen", Command.CANCEL, 1, -1);
  private static final IndexedCommand okCommand = new IndexedCommand("Ok", Command.OK, 1, 1);
  private static final IndexedCommand yesCommand = new IndexedCommand("Ja", Command.SCREEN, 1, 2);
  private static final IndexedCommand noCommand = new IndexedCommand("Nein", Command.SCREEN, 1, 3);
  private DialogScreen controller = null;

  public MessageForm(String message, String title, int type) {
    super(title);
    super.append(message);
    // Type 0 adds Ok, type 1 adds Cancel and Ok, type 2 adds Yes and No, and type 99 adds no
    // command. Every other value throws.
    switch(type) {
      case 0:
        super.addCommand(okCommand);
        break;
      case 1:
        super.addCommand(cancelCommand);
        super.addCommand(okCommand);
        break;
      case 2:
        super.addCommand(yesCommand);
        super.addCommand(noCommand);
        break;
      case 99:
        break;
      default:
        throw new RuntimeException("Unkown type " + type);
    }

    this.controller = new DialogScreen(this, true);
  }

  /**
   * Returns the same constant for every command.
   */
  public final int indexOf(Command command) {
    return -98;
  }

  public void show() {
    this.controller.show();
  }

  public final void hide() {
    this.controller.hide();
  }

  /**
   * Blocks in showAndWait and returns its value.
   */
  public int getResult() {
    return this.controller.showAndWait();
  }

  public static int showError(String message) {
    MessageForm form = new MessageForm(message, "Fehler", 0);
    return form.getResult();
  }

  /**
   * Shows the form without waiting and always returns 0.
   */
  public static int showErrorNotice(String message) {
    MessageForm form = new MessageForm(message, "Fehler", 0);
    form.show();
    return 0;
  }

  public static int showQuestion(String message, String title) {
    MessageForm form = new MessageForm(message, title, 2);
    return form.getResult();
  }
}
