/*
 * One shared form edits a navigation message's address, name and type. getInstance reuses the
 * single instance, binds a new back listener and clears the edited message, so the next save
 * builds a new message. showMessage loads an existing message instead, after which a save updates
 * it in place. Save passes the form to a SaveTask run by TaskExecutor, and any other command calls
 * the listener's execute().
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class NmsEditForm extends Form implements CommandListener {
    private TextField nameField;
    private static Command backCommand = new Command("Zurück", 3, 2);
    private AsyncTask listener;
    private static Command saveCommand = new Command("Speichern", 4, 1);
    private TextField addressField;
    private NmsMessage message;
    private static NmsEditForm instance = null;
    /**
     * These are the type flags used for a new message. The value starts at 1 and is overwritten by
     * showMessage and through setCurrentType.
     */
    private short currentType = 1;
    private ChoiceGroup typeGroup;
    
    public static NmsEditForm getInstance(final AsyncTask listener) {
        if (NmsEditForm.instance == null) {
            NmsEditForm.instance = new NmsEditForm();
        }
        NmsEditForm.instance.listener = listener;
        NmsEditForm.instance.message = null;
        return NmsEditForm.instance;
    }
    
    private NmsEditForm() {
        super("Nav. Message");
        // Constraint 3 is TextField.PHONENUMBER, so the default address holds at most 16
        // phone-number characters. The ChoiceGroup type 4 below is POPUP.
        this.addressField = new TextField("Adresse:", "", 16, 3);
        this.append(this.addressField);
        this.nameField = new TextField("Name:", "", 32, 0);
        this.append(this.nameField);
        this.typeGroup = new ChoiceGroup("NMS Typ", 4, NmsMessage.typeNames, null);
        this.append(this.typeGroup);
        this.setItemStateListener(new InputModeListener(this));
        this.addCommand(NmsEditForm.backCommand);
        this.addCommand(NmsEditForm.saveCommand);
        this.setCommandListener(this);
    }
    
    public final void commandAction(final Command command, final Displayable displayable) {
        if (command == NmsEditForm.saveCommand) {
            // A message counts as already saved only when flag32 is set. Otherwise a fresh message
            // is built from the fields and marked with flag32, so a second save from the same form
            // edits that message instead of creating another.
            if (this.message == null || !this.message.isFlag32()) {
                this.message = new NmsMessage(this.addressField.getString(), this.nameField.getString(), null, null, this.currentType, null);
                this.message.setFlag32(true);
            }
            else {
                this.message.setFlags(this.currentType);
                this.message.setSubject(this.nameField.getString());
                this.message.setAddress(this.addressField.getString());
            }
            TaskExecutor.execute(new SaveTask(this));
        }
        else {
            this.listener.execute();
        }
    }
    
    public final void showMessage(final NmsMessage message) {
        // The address field is rebuilt rather than edited, because its size and constraints depend
        // on the type. So all three items are removed and appended again in the constructor's
        // order. Flags are checked in the order 8, 16, 4: a message with both 8 and 16 shows as
        // choice 1 with a 16-character phone field.
        this.deleteAll();
        if (message.isFlag8()) {
            this.typeGroup.setSelectedIndex(1, true);
            this.addressField = new TextField("Adresse:", message.getAddress(), 16, 3);
        }
        else if (message.isFlag16()) {
            this.typeGroup.setSelectedIndex(2, true);
            // Flag 16 gets a 48-character field with constraint 4, which is TextField.URL.
            this.addressField = new TextField("Adresse:", message.getAddress(), 48, 4);
        }
        else if (message.isFlag4()) {
            this.typeGroup.setSelectedIndex(3, true);
            this.addressField = new TextField("Adresse:", message.getAddress(), 16, 3);
        }
        else {
            this.typeGroup.setSelectedIndex(0, true);
            this.addressField = new TextField("Adresse:", message.getAddress(), 16, 3);
        }
        this.nameField.setString(message.getSubject());
        this.append(this.addressField);
        this.append(this.nameField);
        this.append(this.typeGroup);
        this.currentType = message.getFlags();
        // Storing the message here makes the next save update it in place, as long as its flag32
        // is set.
        this.message = message;
        DisplayManager.getDisplayCanvas().show(this);
    }
    
    public final void refresh() {
        DisplayManager.getDisplayCanvas().show(this);
    }
    
    /**
     * These static accessors let other classes in the package reach the form's private fields.
     */
    static ChoiceGroup getTypeGroup(final NmsEditForm nmsEditForm) {
        return nmsEditForm.typeGroup;
    }
    
    static short setCurrentType(final NmsEditForm nmsEditForm, final short currentType) {
        return nmsEditForm.currentType = currentType;
    }
    
    static TextField getAddressField(final NmsEditForm nmsEditForm) {
        return nmsEditForm.addressField;
    }
    
    static NmsMessage getMessage(final NmsEditForm nmsEditForm) {
        return nmsEditForm.message;
    }
    
    static AsyncTask getListener(final NmsEditForm nmsEditForm) {
        return nmsEditForm.listener;
    }
}
