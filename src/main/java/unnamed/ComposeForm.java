/*
 * Builds and manages the single form used to compose, edit and send a navigation message. openAt
 * or showMessage load the shared instance, rebuildForm lays out its items from the current flags,
 * choices and location, and FormStateListener changes flags and relays the items as the user
 * edits. commandAction hands sending and saving to SendMessageTask and SaveMessageTask, which read
 * the form's fields, flags, addresses and location directly. BACK, the fallback command and the
 * tasks' finish steps leave the form through callback.reset(), and the busy flag keeps other
 * commands out while a send is in flight.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class ComposeForm extends Form implements CommandListener {
    private final static Command sendCommand =
            new Command("Senden", Command.OK, 1);
    private final static Command backCommand =
            new Command("Zurück", Command.BACK, 2);
    private final static Command saveCommand =
            new Command("Speichern", Command.ITEM, 4);
    private final static Command templateCommand =
            new Command("Vorlage verwenden", Command.ITEM, 5);
    private final static Command addressCommand =
            new Command("Adressen", Command.ITEM, 3);
    private StringItem coordinates;
    TextField numberField;
    TextField addressField;
    TextField messageField;
    private TextField[] templateFields;
    private ChoiceGroup templateChoice;
    ChoiceGroup typeChoice;
    ChoiceGroup distressChoice;
    ChoiceGroup addressChoice;
    /**
     * Null means no position; openAt stores its argument here, and without a defined location
     * rebuildForm shows the distress box and editable template fields instead of the send command.
     */
    Coordinate location;
    /**
     * Set when a send starts and cleared by SendMessageTask.finish; while true, commandAction
     * ignores everything but BACK.
     */
    boolean busy = false;
    /**
     * Shared form returned by openAt; reset() drops it so the next open builds a fresh one.
     */
    static ComposeForm instance;
    /**
     * Type and transport bits copied into each saved or sent NmsMessage; openAt seeds them, and
     * the type choice and showMessage change them.
     */
    int flags;
    /**
     * Receives reset() when the form is left.
     */
    ObjectHolder callback;
    /**
     * Contacts picked in the address book; with more than one entry the form shows addressChoice
     * and sends to each checked one.
     */
    Vector addresses;
    /**
     * Message being edited, or null for a new one; SaveMessageTask updates it in place when set.
     */
    NmsMessage message;
    private ItemCommandListener addressListener;

    public static void reset() {
        instance = null;
    }

    /**
     * Opens the form without a location, so it starts as a template.
     */
    public static ComposeForm open(final ObjectHolder callback) {
        return openAt(callback, null);
    }

    /**
     * Reuses the shared instance and clears every input so nothing from an earlier message carries
     * over; a null loc gives flags 257, i.e. bits 1 and 0x100, and the template caption, otherwise
     * flags 1 and the formatted coordinates.
     */
    public static ComposeForm openAt(final ObjectHolder callback, Coordinate loc) {
        if (instance == null) {
            instance = new ComposeForm();
        }
        instance.callback = callback;
        instance.message = null;

        instance.location = loc;
        if (loc == null) {
            instance.flags = 257;
            instance.coordinates.setText("NMS-Vorlage");
        } else {
            instance.flags = 1;
            instance.setLocation(loc);
        }
        instance.setTitle("Nav. Message");
        instance.typeChoice.setSelectedIndex(0, true);
        instance.distressChoice.setSelectedIndex(0, false);

        // Unchecks and empties each of the three template slots.
        for (int i = 0; i < instance.templateFields.length; i++) {
            instance.templateChoice.setSelectedIndex(i, false);
            instance.templateFields[i].setString("");
        }

        instance.numberField.setString("");
        instance.addressField.setString("");
        instance.messageField.setString("");
        instance.rebuildForm();
        return instance;
    }

    /**
     * Private: instances come only from openAt.
     */
    private ComposeForm() {
        super("Nav. Message");
        coordinates = new StringItem("Koordinaten:", "");
        addressField = new TextField("Adresse:", "", 48, TextField.URL);

        // The address-book command is attached to both fields only when contacts are enabled, and
        // one listener serves both.
        if (NmsMessage.isContactsEnabled()) {
            numberField = new TextField("Nummer:", "", 16, TextField.PHONENUMBER);
            numberField.addCommand(addressCommand);
            addressField.addCommand(addressCommand);
            addressListener = new AddressSearchListener(this);
            numberField.setItemCommandListener(addressListener);
            addressField.setItemCommandListener(addressListener);
        } else {
            numberField = new TextField("Nummer:", "", 16, TextField.PHONENUMBER);
        }
        messageField = new TextField("Nachricht:", "", 120, TextField.ANY);

        typeChoice = new ChoiceGroup("NMS Type", Choice.POPUP,
                NmsMessage.transportNames, null);

        distressChoice = new ChoiceGroup(null, Choice.MULTIPLE,
                new String[]{"Als Hilferuf"}, null);
        addressChoice = new ChoiceGroup(null, Choice.MULTIPLE);
        // Three template slots; templateChoice below is built with the same count of blank labels,
        // and the loops index both with the same i.
        templateFields = new TextField[3];

        // Template Fields
        int i;
        for (i = 0; i < templateFields.length; i++) {
            templateFields[i] = new TextField(((i + 1) + "." + "Textvorlage:"),
                    "", 32, TextField.ANY);
        }
        templateChoice = new ChoiceGroup("Textvorlage:", Choice.MULTIPLE,
                new String[]{"", "", ""}, null);

        setItemStateListener(new FormStateListener(this));
        addCommand(backCommand);
        addCommand(saveCommand);
        addCommand(templateCommand);

        setCommandListener(this);
        location = new Coordinate(0.0, 0.0, -1.0F);
    }

    /**
     * Returns an array of length three. With a defined location only checked templateChoice
     * entries are copied and unchecked slots stay null; otherwise every field's text is returned,
     * empty or not.
     */
    public final String[] getTemplates() {
        // Collect Templates
        int i;
        String[] templates = new String[templateFields.length];
        if (location != null && location.isDefined()) {
            for (i = 0; i < templateFields.length; i++) {
                if (templateChoice.isSelected(i)) {
                    templates[i] = templateFields[i].getString();
                }
            }
        } else {
            for (i = 0; i < templateFields.length; i++) {
                templates[i] = templateFields[i].getString();
            }
        }
        return templates;
    }

    /**
     * A null location is replaced by the same placeholder the constructor uses, so neither the
     * caption nor location is left null.
     */
    private void setLocation(Coordinate loc) {
        if (loc == null) {
            loc = new Coordinate(0.0, 0.0, -1.0F);
        }
        coordinates.setText(loc.toFormattedString(1));
        location = loc;
    }

    /**
     * Loads msg into the form. A priority message on a form without location stays a template;
     * with a location it becomes a new message at that place, so the link to msg is dropped and
     * bit 0x100 cleared. Other messages take their own location.
     */
    public final void showMessage(NmsMessage msg) {

        message = msg;

        if (msg.isPriority()) {
            if (location == null) {
                coordinates.setText("NMS-Vorlage");
                flags = msg.getType();
            } else {
                flags = msg.getType();
                flags &= ~0x100;
                setLocation(location);
                message = null;
            }
        } else {
            flags = msg.getType();
            setLocation(msg.getLocation());
        }
        messageField.setString(msg.getMessage());
        // Pending maps to index 2, enabled to 0, read to 1, checked in that order.
        if (msg.isPending()) {
            typeChoice.setSelectedIndex(2, true);
        } else if (msg.isEnabled()) {
            typeChoice.setSelectedIndex(0, true);
        } else if (msg.isRead()) {
            typeChoice.setSelectedIndex(1, true);
        }

        // Read messages keep the raw address; others are shown as a number where '+' becomes "00"
        // and '-' is dropped, e.g. "+43-660" gives "0043660".
        if (msg.isRead()) {
            addressField.setString(msg.getAddress());
        } else {
            String number = msg.getAddress();
            StringBuffer buffer = new StringBuffer();
            char c;
            for (int i = 0; i < number.length(); i++) {
                if ((c = number.charAt(i)) == '+') {
                    buffer.append("00");
                } else if (c != '-') {
                    buffer.append(c);
                }
            }
            numberField.setString(buffer.toString());
        }

        if (msg.name != null) {
            setTitle("NMS (" + msg.name + ")");
        } else {
            setTitle("Nav. Message");
        }

        // Only silent priority messages copy their channel strings into the template slots and
        // check the distress box; without channels the slots are cleared.
        if (msg.isSilent() && msg.isPriority()) {
            if (msg.channels != null) {
                String[] channels = msg.channels;
                int i;

                for (i = 0; i < channels.length && i < templateChoice.size(); i++) {
                    // The first channel strings, up to the number of choice entries, become
                    // choice labels and also fill the editable fields.
                    templateChoice.set(i, channels[i], null);

                    if (i < templateFields.length) {
                        templateFields[i].setString(channels[i]);
                    }
                }
            } else {
                for (int i = 0; i < instance.templateFields.length; i++) {
                    templateChoice.setSelectedIndex(i, false);
                    templateFields[i].setString("");
                }
            }
            distressChoice.setSelectedIndex(0, true);
        } else {
            distressChoice.setSelectedIndex(0, false);
        }
        refresh();
    }

    /**
     * BACK always leaves through the callback, even while a send is busy.
     */
    public final void commandAction(final Command c, final Displayable s) {
        final NmsListScreen listScreen = NmsListScreen.getInstance();

        if (c.getCommandType() == Command.BACK) {
            callback.reset();
        } else if (!busy) {
            if (c == sendCommand) {
                deleteAll();
                append(IconLoader.loadIcon("hourglass.png"));
                append("Warten...");
                GuiMaster.getDisplayHolder().setScreen(this);
                busy = true;
                listScreen.setListener((Coordinate) null);

                StringBuffer buffer = new StringBuffer(messageField.getString().trim());
                String[] templates = getTemplates();

                if (templates != null && distressChoice.isSelected(0) && templates.length > 0) {
                    buffer.append('(');
                    int i;

                    for (i = 0; i < templates.length; i++) {
                        if (templates[i] != null && templates[i].length() > 0) {
                            buffer.append(templates[i]);
                            buffer.append(',');
                        }
                    }
                    // with no template text the '(' is dropped, not turned into ')'
                    if (buffer.charAt(buffer.length() - 1) == '(') buffer.setLength(buffer.length() - 1); else buffer.setCharAt(buffer.length() - 1, ')');
                }
                String message = buffer.toString();

                // SendMessageTask.finish clears busy and restores the items if the result is too
                // long.
                TaskExecutor.execute(new SendMessageTask(this, message));
            } else if (c == saveCommand) {
                listScreen.setListener((Coordinate) null);
                TaskExecutor.execute(new SaveMessageTask(this));
            } else if (c == templateCommand) {
                // Lists stored items for picking a template at the current location, with this
                // form passed along.
                listScreen.setListener(location);
                listScreen.loadItems(256,
                        true,
                        this);
            } else {
                callback.reset();
            }
        } else {
            // Commands other than BACK are dropped during a send, and addresses stays as it is.
            return;
        }
        addresses = null;
    }

    /**
     * Relays from scratch: message text, the recipient item, the type choice, then either the
     * template checkboxes (defined location) or the distress box and template text fields, and
     * coordinates last. Send is offered only with a defined location; the template command also
     * needs no message under edit.
     */
    public final void rebuildForm() {
        deleteAll();
        append(messageField);
        // Add the number first
        if (addresses != null && addresses.size() > 1) {
            append(addressChoice);
        } else {
            // Index 1 of the type choice selects the address field, any other index the phone
            // number field.
            if (typeChoice.isSelected(1)) {
                addressField.setLabel("Adresse:");
                append(addressField);
            } else {
                numberField.setLabel("Nummer:");
                append(numberField);
            }
        }
        append(typeChoice);
        boolean useTemplate = distressChoice.isSelected(0);

        if (location != null && location.isDefined()) {
            if (useTemplate) {
                append(templateChoice);
            }
            addCommand(sendCommand);
        } else {
            append(distressChoice);

            if (useTemplate) {
                int i;
                for (i = 0; i < templateFields.length; i++) {
                    append(templateFields[i]);
                }
            }
            removeCommand(sendCommand);
        }

        if (location != null && location.isDefined() && message == null) {
            addCommand(templateCommand);
        } else {
            removeCommand(templateCommand);
        }
        append(coordinates);
    }

    /**
     * forces an UI update
     */
    public final void refresh() {
        rebuildForm();
        GuiMaster.getDisplayHolder().setScreen(this);
    }

}
