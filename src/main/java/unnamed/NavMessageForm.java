/*
 * Singleton form for composing, saving and sending a navigation message for one coordinate. show()
 * creates the form on its first call; on later calls it resets the fields, selections, message
 * type and callback before laying the form out. rebuildLayout picks the items and commands shown
 * from three things: whether the position is defined, whether the distress box is checked and how
 * many recipients are set. commandAction passes send and save to background tasks and hands other
 * commands to the callback. showWaiting marks the form busy so that only Back gets through until
 * setWaiting clears the flag.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class NavMessageForm extends Form implements CommandListener {
	
	private static Command sendCommand = new Command("Senden", 4, 1);
	private static Command backCommand = new Command("Zurück", 2, 2);
	private static Command saveCommand = new Command("Speichern", 8, 3);
	private static Command useTemplateCommand = new Command("Vorlage verwenden", 8, 4);
	private static Command searchAddressCommand = new Command("Suche Adresse", 8, 1000);
	
	private StringItem coordinateItem;
	private TextField addressField;
	private TextField messageField;
	private TextField subjectField;
	private TextField[] templateFields;
	
	private ChoiceGroup templateGroup;
	
	private ChoiceGroup nmsTypeGroup;
	private ChoiceGroup distressGroup;

	private Coordinate position;
	/**
	 * While true, every command except BACK-type ones is ignored; cleared only through setWaiting.
	 */
	private boolean busy = false;
	
	private static NavMessageForm instance;
	/**
	 * Message flags: show() sets 1 and setMessage copies them from the loaded message; save uses
	 * them.
	 */
	private short messageType;
	private AsyncTask callback;
	private NmsMessage[] messages;

	private ItemCommandListener itemListener;

	public static NavMessageForm show(AsyncTask callback) {
		if (instance == null) {
			instance = new NavMessageForm();
		} else {
			// A new address field (16 chars, TextField.PHONENUMBER) replaces whatever setMessage
			// built, so the search command and listener must be attached again.
			instance.addressField = new TextField("Adresse:", "", 16, 3);
			instance.addressField.addCommand(searchAddressCommand);
			instance.addressField.setItemCommandListener(instance.itemListener);
			// "" clears as null does (MicroEmulator's TextField throws on null)
			instance.subjectField.setString("");
			instance.messageField.setString("");
		}
		// Resets the first NMS type, an unchecked distress box, no recipients, type 1 and every
		// template unchecked and empty; rebuildLayout then applies this state.
		instance.nmsTypeGroup.setSelectedIndex(0, true);
		instance.distressGroup.setSelectedIndex(0, false);
		instance.messages = null;
		instance.messageType = 1;
		instance.callback = callback;
		// Relies on templateGroup having one entry per template field, four of each.
		for (int i = 0; i < instance.templateFields.length; i++) {
			instance.templateGroup.setSelectedIndex(i, false);
			instance.templateFields[i].setString("");
		}
		instance.rebuildLayout();
		return instance;
	}

	private NavMessageForm() {
		super("Nav. Message");
		coordinateItem = new StringItem("Koordinate:", "");
		addressField = new TextField("Adresse:", "", 16, 3);
		addressField.addCommand(searchAddressCommand);
		itemListener = new HelpFormCommandListener(this);
		addressField.setItemCommandListener(itemListener);
		// The subject starts as "?" only on first creation; later show() calls clear it.
		subjectField = new TextField("Subject:", "?", 32, 0);
		messageField = new TextField("Nachricht:", "", 96, 0);
		
		// setMessage selects indices 0 to 3, so typeNames must hold at least four names.
		nmsTypeGroup = new ChoiceGroup("NMS Type", Choice.POPUP, NmsMessage.typeNames, null);
		distressGroup = new ChoiceGroup(null, Choice.MULTIPLE, new String[] {"Als Hilferuf"}, null);
		templateFields = new TextField[4];
		for(int i = 0; i < templateFields.length; i++) {
			templateFields[i] = new TextField(new StringBuffer().append(i+1).append(".").append("Textvorlage:").toString(), "", 32, 0);
		}
		// Four blank labels, one per template field; setMessage replaces them with the message's
		// lines.
		templateGroup = new ChoiceGroup("Textvorlage:", Choice.MULTIPLE, new String[] {"", "", "", ""}, null);
		setItemStateListener(new HelpFormItemListener(this));

		addCommand(backCommand);
		addCommand(saveCommand);
        addCommand(useTemplateCommand);
		setCommandListener(this);

		// Starts with the same placeholder coordinate that setPosition uses for null.
		position = new Coordinate(0.0, 0.0, -1f);
	}
	
	public final String[] getTemplateTexts() {
		String[] lines = new String[templateFields.length];
		// With an undefined position every template text is returned; otherwise only checked ones
		// are, and the others stay null. For example, if templates 0 and 2 are checked, the result
		// is {t0, null, t2, null}.
		if (!position.isDefined()) {
			for (int i = 0; i < templateFields.length; i++) {
				lines[i] = templateFields[i].getString();
			}
		} else {
			for (int i = 0; i < templateFields.length; i++) {
				if (templateGroup.isSelected(i)) {
					lines[i] = templateFields[i].getString();
				}
			}
		}
		return lines;
	}

	public final void setPosition(Coordinate coord, boolean locked) {
		// A null coordinate becomes the placeholder, so later toString and isDefined calls always
		// have an object.
		if (coord == null)
			coord = new Coordinate(0.0, 0.0, -1f);
		// A locked position is shown with a leading "*".
		coordinateItem.setText(locked ? new StringBuffer().append("*").append(coord.toString()).toString() : coord.toString());
		position = coord;
	}

	public final void setMessage(NmsMessage nmsMessage) {
		setPosition(nmsMessage.getPosition(), false);
		subjectField.setString(nmsMessage.getSubject());
		messageField.setString(nmsMessage.getMessage());
		messageType = nmsMessage.getFlags();
		// The flags set the type index and the address field: 8 gives index 1, 16 gives index 2
		// with 48 chars and TextField.URL, 4 gives index 3, and anything else gives index 0. They
		// are checked in that order, so a message with several flags takes the first match.
		if (nmsMessage.isFlag8()) {
			nmsTypeGroup.setSelectedIndex(1, true);
			addressField = new TextField("Adresse:", nmsMessage.getAddress(), 16, 3);
		} else if (nmsMessage.isFlag16()) {
			nmsTypeGroup.setSelectedIndex(2, true);
			addressField = new TextField("Adresse:", nmsMessage.getAddress(), 48, 4);
		} else if (nmsMessage.isFlag4()) {
			nmsTypeGroup.setSelectedIndex(3, true);
			addressField = new TextField("Adresse:", nmsMessage.getAddress(), 16, 3);
		} else {
			nmsTypeGroup.setSelectedIndex(0, true);
			addressField = new TextField("Adresse:", nmsMessage.getAddress(), 16, 3);
		}
		addressField.addCommand(searchAddressCommand);
		addressField.setItemCommandListener(itemListener);
		// With flag 256, the message lines fill the template labels and fields and the distress
		// box is checked; getLines must return at most four lines.
		if (nmsMessage.isFlag256()) {
			String[] lines = nmsMessage.getLines();
			for (int i = 0; i < lines.length; i++) {
				templateGroup.set(i, lines[i], null);
				templateFields[i].setString(lines[i]);
			}
			distressGroup.setSelectedIndex(0, true);
		} else {
			distressGroup.setSelectedIndex(0, false);
		}
		refresh();
	}
	
	public final void commandAction(Command cmd, Displayable dsplb) {
		// BACK-type commands skip the busy check, and any command not matched below also reaches
		// the callback.
		if (cmd.getCommandType() != Command.BACK) {
			if (busy) {
				return;
			}
			if (cmd == sendCommand) {
				TaskExecutor.execute(new SendNmeaTask(this));
				return;
			}
			if (cmd == saveCommand) {
				// The saved message carries a one-point track at the current position and the
				// current messageType.
				NmsMessage message = new NmsMessage(addressField.getString(), subjectField.getString(), messageField.getString(), new Track(new TrackPoint(position, null, null)), messageType, null);
				TaskExecutor.execute(new NmeaSaveTask(this, message));
				return;
			}
			if (cmd == useTemplateCommand) {
				NmsScreen nmsScreen;
				(nmsScreen = NmsScreen.getInstance()).setPosition(position);
				nmsScreen.refreshTitle();
				return;
			}

		}
		callback.execute();
	}
	
	public final void showWaiting() {
		deleteAll();
		append(IconLoader.loadIcon("hourglass.png"));
		append("Warten...");
		DisplayManager.getDisplayCanvas().setScreen(this);
		// busy is set after the waiting screen is shown; tasks clear it with setWaiting.
		busy = true;
	}
	
	public final void rebuildLayout() {
		deleteAll();
		append(coordinateItem);
		append(addressField);
		append(subjectField);
		append(messageField);
		append(nmsTypeGroup);
		boolean selectedDistress;
		// With an undefined position, the distress box is shown, the four editable template fields
		// appear when it is checked, and Send is removed. With a defined position, the template
		// choice list appears only when distress is checked, and Send is offered.
		if (!position.isDefined()) {
			append(distressGroup);
			if (selectedDistress = distressGroup.isSelected(0)) {
				for(int i = 0; i < templateFields.length; i++) {
					append(templateFields[i]);
				}
			}
			removeCommand(sendCommand);
		} else {
			if (selectedDistress = distressGroup.isSelected(0)) {
				append(templateGroup);
			}
			addCommand(sendCommand);
		}
		// Save is offered only while at most one recipient is set.
		if (messages != null && messages.length > 1) {
			removeCommand(saveCommand);
		} else {
			addCommand(saveCommand);
		}
		// The template command needs a defined position to hand to NmsScreen.
		if (position != null && position.isDefined()) {
			addCommand(useTemplateCommand);
		} else {
			removeCommand(useTemplateCommand);
		}
	}
	
	public final void refresh() {
		rebuildLayout();
		// Rebuilds first so the form is current with its latest items and commands.
		DisplayManager.getDisplayCanvas().setScreen(this);
	}

	// Package access to the form's state for its tasks and listeners.

	static NavMessageForm getInstance() {
		return instance;
	}

	static TextField getAddressField(NavMessageForm form) {
		return form.addressField;
	}

	static TextField setAddressField(NavMessageForm form, TextField field) {
		return form.addressField = field;
	}

	static TextField getSubjectField(NavMessageForm form) {
		return form.subjectField;
	}

	static TextField getMessageField(NavMessageForm form) {
		return form.messageField;
	}

	static ChoiceGroup getNmsTypeGroup(NavMessageForm form) {
		return form.nmsTypeGroup;
	}

	static ChoiceGroup getDistressGroup(NavMessageForm form) {
		return form.distressGroup;
	}

	static Coordinate getPosition(NavMessageForm form) {
		return form.position;
	}

	static short getMessageType(NavMessageForm form) {
		return form.messageType;
	}

	static short setMessageType(NavMessageForm form, short type) {
		return form.messageType = type;
	}

	/** The address book entries chosen as recipients, or null. */
	static NmsMessage[] getMessages(NavMessageForm form) {
		return form.messages;
	}

	static NmsMessage[] setMessages(NavMessageForm form, NmsMessage[] messages) {
		return form.messages = messages;
	}

	static AsyncTask getCallback(NavMessageForm form) {
		return form.callback;
	}

	static ItemCommandListener getItemListener(NavMessageForm form) {
		return form.itemListener;
	}

	static Command getSearchCommand() {
		return searchAddressCommand;
	}

	/**
	 * Returns the assigned value, as the other setters do; tasks use it to leave the busy state.
	 */
	static boolean setWaiting(NavMessageForm form, boolean busy) {
		return form.busy = busy;
	}

}
