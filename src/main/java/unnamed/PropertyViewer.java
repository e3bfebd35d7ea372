/*
 * The settings list. Its entries are fixed groups plus plugin groups, each mapped in itemIds to a
 * group flag. Selecting one fills a shared form with one editor item per visible property of that
 * group. Editors save through itemStateChanged, and saves to restart-flagged properties set
 * restartRequired, which finish turns into a restart prompt. preferences stays null until reload
 * runs, and openGroup reads it.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.List;

/**
 * Settings list; each entry opens a form with the properties of one group.
 */
public class PropertyViewer extends List implements Registry, CommandListener, ItemStateListener {

	// Settings menu
	private static final Command backCommand;
	/**
	 * Item commands shared by every editor item; CommandHelper and DirectoryEditItem recognise
	 * them by identity, so these instances must not be replaced.
	 */
	private static final Command resetCommand = new Command("Reset", Command.ITEM, 2);
	private static final Command infoCommand = new Command("Information", Command.ITEM, 3);
	private static final Command editCommand = new Command("Edit", Command.ITEM, 4);
	private static final Command saveProfileCommand = new Command("Profil speichern",
			Command.SCREEN, 15);
	private static final Command loadProfileCommand = new Command("Profil laden",
			Command.SCREEN, 16);
	private static final Command selectCommand;
    private static final Command aboutCommand;
    private static final Command sendLogCommand;
    /**
     * Commands registered with an Event through register. They are static, so they outlast a
     * viewer until resetExtraCommands clears them.
     */
    private static Command[] extraCommands;

    /** The viewer made last; getInstance makes and loads one if there is none. */
    private static PropertyViewer instance = null;

    /**
     * Number of extra commands already added to this list. refreshItems adds them again when this
     * differs from the array length.
     */
    private int extraCount;

    /**
     * Set by checkRestartRequired and cleared by finish after the restart prompt.
     */
    private boolean restartRequired = false;

    private PropertyManager preferences = null;

    /**
     * Flag of the group last opened; RemovePropertyTask reopens it after a reset.
     */
    private int currentGroup = -1;

    /**
     * Pairs of list index and group flag, written by refreshItems. The 11 fixed entries use slots
     * 0 to 21; refreshItems enlarges the array when plugin groups need more slots.
     */
    private int[] itemIds = new int[32];

	/**
	 * One form reused for every group; openGroup empties and refills it.
	 */
	private Form generalForm = null;

    /**
     * When true, back on the group form returns to this list. commandAction sets it to true again
     * after every command.
     */
    private boolean closeOnBack;

    private Event callback;

    private Object callbackData;

	public PropertyViewer() {
        super("Einstellungen", List.IMPLICIT);
        closeOnBack = true;
        addCommand(backCommand);
        addCommand(aboutCommand);
        addCommand(saveProfileCommand);
        addCommand(loadProfileCommand);
        addCommand(sendLogCommand);
        Watchdog.getInstance();
        setSelectCommand(selectCommand);
        setCommandListener(this);
        refreshItems();

		// Create the General Properties - Form
		generalForm = new Form("Allgemein");
		generalForm.addCommand(backCommand);
		generalForm.setItemStateListener(this);
        generalForm.setCommandListener(this);
        // The static instance is set only at the end of construction, and each new viewer replaces
        // the previous one.
        instance = this;
    }

    public static PropertyViewer getInstance() {
        if (instance == null) {
            // The constructor stores the new viewer in instance, so the return below yields this
            // freshly reloaded viewer.
            new PropertyViewer().reload();
        }
        return instance;
    }

    /** Forgets the viewer and the extra commands. */
    public static void reset() {
        instance = null;
        // Plugin group flags in PropertyInfo are left untouched; only the extra commands are
        // dropped.
        resetExtraCommands();
    }

	/**
	 * Setzt die zusätzlichen Kommandos wieder auf null.
	 */
	public static void resetExtraCommands() {
		extraCommands = null;
	}

    public final boolean contains(Object id) {
        return false;
	}

    public final Object register(String id, String name, Event callback,
            Object data) {
        // A null callback registers a new group instead of a command, and returns its flag as an
        // Integer.
        if (callback == null)
			return new Integer(allocateFlag(id, name));

        PropertyCommand nc;
		if (extraCommands == null) {
            nc = new PropertyCommand(id,
                    Command.SCREEN, 99, callback, data);
            extraCommands = new Command[] {nc};
        } else {
            // Priority is 99 plus the current count, so commands sort in registration order. For
            // example, the third registration gets 101.
            nc = new PropertyCommand(id,
                    Command.SCREEN, 99 + extraCommands.length,
					callback, data);
			Command[] titleDescriptions = new Command[extraCommands.length + 1];
            for (int i = 0; i < extraCommands.length; i++)
				titleDescriptions[i] = extraCommands[i];
            titleDescriptions[extraCommands.length] = nc;
            extraCommands = titleDescriptions;
        }
        // refreshItems then adds the new command, because extraCount no longer matches the array
        // length.
        refreshItems();
        return nc;
    }

    public final void clear() {
    }

	/**
	 * The first group gets flag 0x4000, above every fixed group flag, and each later group doubles
	 * the last: 0x8000, 0x10000 and so on. The 18th group reaches the sign bit, and a 19th shift
	 * yields 0. The Command keeps the name as its label and descr as its long label, which
	 * refreshItems uses as the icon file.
	 */
	private int allocateFlag(String name, String descr) {
        int flag = 0;
		if (PropertyInfo.cachedColors.length == 0) {
            PropertyInfo.cachedColors = new int[] {0x4000};
            PropertyInfo.cachedCommands = new Command[] {new Command(
                    name, descr, Command.SCREEN, 199)};
			flag = PropertyInfo.cachedColors[0];
			refreshItems();
        } else {
            flag = PropertyInfo.cachedColors[PropertyInfo.cachedColors.length - 1] << 1;
			int[] weight = new int[PropertyInfo.cachedColors.length + 1];
			weight[
					PropertyInfo.cachedColors.length] = flag;
            for (int i = 0; i < PropertyInfo.cachedColors.length; i++)
				weight[i] = PropertyInfo.cachedColors[i];
			PropertyInfo.cachedColors = weight;
			Command[] titleDescriptions = new Command[weight.length];
            titleDescriptions[PropertyInfo.cachedCommands.length]
					 = new Command(name,
                    descr, Command.SCREEN, 199 + titleDescriptions.length);
			for (int i = 0; i < PropertyInfo.cachedCommands.length; i++)
				titleDescriptions[i] = PropertyInfo.cachedCommands[i];
            PropertyInfo.cachedCommands = titleDescriptions;
			refreshItems();
        }
        return flag;
    }

    public final void reload() {
		this.preferences = PropertyManager.getInstance();

		refreshItems();
    }

    /*
     * Creates the icons and commands for the lists
     */
    private void refreshItems() {
        // Needs 11 fixed entries plus one per non-null plugin command. The list is rebuilt only
        // when it has fewer entries than that. Example: two plugin groups need 13 entries and 26
        // slots, which fit in the initial 32.
        int requiredSize = 11;
		if (extraCommands != null) {
            Command[] commands = extraCommands;
        }
		for (int i = 0; i < PropertyInfo.cachedCommands.length; i++)
			if (PropertyInfo.cachedCommands[i] != null)
				requiredSize++;
        if (size() < requiredSize) {
            deleteAll();
            // itemIds grows to exactly two slots per entry and never shrinks.
            if (itemIds.length < 2 * requiredSize)
                itemIds = new int[2 * requiredSize];
            // Even slots hold the list index returned by append, and odd slots hold the group
            // flag. deleteAll has just emptied the list, so the fixed entries get indices 0 to 10.
            itemIds[0] = append("Lizenzen", IconLoader.loadIcon("lic.png"));
            itemIds[1] = 1024;
            itemIds[2] = append("Karten", IconLoader.loadIcon("l_map.png"));
            itemIds[3] = 16;
            itemIds[4] = append("Track", IconLoader.loadIcon("track.png"));
            itemIds[5] = 2;
            itemIds[6] = append("Wegpunkte", IconLoader.loadIcon("wp.png"));
            itemIds[7] = 4;
            itemIds[8] = append("GPS", IconLoader.loadIcon("gps.png"));
            itemIds[9] = 8;
			itemIds[10] = append("Apemap Verzeichnis", IconLoader.loadIcon("directory.png"));
			itemIds[11] = 2048;
			itemIds[12] = append("Kommunikation", IconLoader.loadIcon("ae_nms.png"));
			itemIds[13] = 32;
			itemIds[14] = append("Anzeige", IconLoader.loadIcon("display.png"));
			itemIds[15] = 256;
			itemIds[16] = append("Statistik", IconLoader.loadIcon("e_stat.png"));
			itemIds[17] = 512;
			itemIds[18] = append("Alle Einstellungen", IconLoader.loadIcon("file.png"));
			// All 32 bits set, so this flag shares a bit with every group flag.
			itemIds[19] = 0xFFFFFFFF;
			itemIds[20] = append("Plugins", IconLoader.loadIcon("up.png"));
			itemIds[21] = 128;
            int j = 22;
			// The loop bound comes from cachedColors while it indexes cachedCommands; allocateFlag
			// grows both arrays to the same length together.
			for (int i = 0; i < PropertyInfo.cachedColors.length; i++) {
                if (PropertyInfo.cachedCommands[i] != null) {
					String title = PropertyInfo.cachedCommands[i].getLabel();
                    // The long label names the icon file, falling back to "up.png".
                    String icon = PropertyInfo.cachedCommands[i].getLongLabel();
                    if (icon == null)
						icon = "up.png";
                    itemIds[j] = append(title, IconLoader.loadIcon(icon));
					itemIds[j + 1] = PropertyInfo.cachedColors[i];
                    j += 2;
                }
            }
		}
        // In MIDP, adding a command that is already on the list has no effect, so re-adding the
        // earlier commands changes nothing.
        if (extraCommands != null)
            if (extraCount != extraCommands.length) {
                extraCount = 0;
                for (int i = 0; i < extraCommands.length; i++) {
					int index = i;
					Command temp = extraCommands[index];
					addCommand(temp);
                    extraCount++;
                }
            }
    }

    public void commandAction(Command c, Displayable s) {
        if (c == selectCommand) {
			int index = getSelectedIndex();

            // The first pair whose index matches wins. Flag 1024 opens the license dialog; every
            // other flag opens its group with the entry text as the form title.
            for (int x = 0; x < itemIds.length; x+=2) {
                if (itemIds[x] == index) {
                    if (itemIds[x + 1] == 1024) {
						LicenseManager.getInstance().showLicenseDialog();
                    } else {
                        openGroup(itemIds[x + 1], true, getString(index));
                    }
                    break;
                }
            }
        } else if (c == backCommand) {
            // From the group form with closeOnBack set, back returns to this list; otherwise
            // finish leaves the settings.
            if (s != this && closeOnBack)
                GuiMaster.getDisplayHolder().setScreen(this);
            else
                finish();
        } else if (c == aboutCommand) {
            AppInfo.showAboutDialog();

        } else if (c == sendLogCommand) {
            Log.sendErrorReport();
        } else if (c == saveProfileCommand) {
			BackgroundTask2 expired = new SaveProfileTask(this);
			TaskExecutor.execute(expired);
        } else if (c == loadProfileCommand) {
			BackgroundTask2 task = new LoadProfileTask(this);
            TaskExecutor.execute(task);
        } else if (c instanceof PropertyCommand) {
            PropertyCommand nc = (PropertyCommand)c;
            // The settings are left first, then the command's event fires with its data.
            finish();
            nc.event.fire(nc.data);
        }
		// A false closeOnBack passed to openGroup therefore lasts only until the next command on
		// either screen.
		closeOnBack = true;
    }

	public final void show() {
        GuiMaster.getDisplayHolder().setScreen(this);
    }

    public final void openGroup(int group) {
        openGroup(group, true, null);
    }

	/**
	 * @param group
	 *            flag of the property group to show
	 * @param closeOnBack
	 *            whether the back command returns to this list
	 * @param title
	 *            title for the new dialog
	 */
    public final void openGroup(int group, boolean closeOnBack, String title) {

        this.closeOnBack = closeOnBack;
        if (title != null)
            generalForm.setTitle(title);
		int groupIndex = group;
		PropertyManager propertyManager = preferences;
		PropertyViewer viewer = this;
        // currentGroup is recorded before building, so a later reset can reopen the same group.
        viewer.currentGroup = groupIndex;
        viewer.refreshItems();
        viewer.generalForm.deleteAll();
        Enumeration enumeration = propertyManager.listProperties(groupIndex);

        while (enumeration.hasMoreElements()) {
			String name = (String) enumeration.nextElement();
            // A failure while reading one property is logged, and the loop continues with the
            // next.
            try {
                PropertyInfo info = propertyManager.getPropertyType(name);
				String value = propertyManager.getProperty(name);
                // A property is hidden when bit 1 of its level is set, when its type is the
                // manager's defaultType, or when its value is null.
                boolean skip = (info.level & 1) != 0;
				if (info == propertyManager.defaultType)
                    skip = true;
                if (!skip) {
                    // Property is visible
                    // get label:
                    if (value != null) {
                        String label = name;
                        if (info != null && info.tooltip != null)
                            label = info.tooltip;

                        // Check if the property has a list of ChoiceValues
                        if (info.getValidator() != null
                                && info.getValidator() instanceof OptionField) {
                            viewer.generalForm.append(new OptionChoiceItem(
									viewer, info, name,
                                    label, value));
                        } else {
                            switch (info.type) {
                            case 1:
                                viewer.generalForm.append(new EditTextField(
									viewer, info, name,
                                        label, value));
                                break;
                            case 3:
                                viewer.generalForm.append(new EditTextField(
									viewer, info, name,
                                        label, value));
                                break;
                            case 6:
								DirectoryEditItem powerUsing = new DirectoryEditItem(viewer,
										info, name, label, value);
								viewer.generalForm.append(powerUsing);
                                break;
                            case 2:
                                // Use ChoiceGroup
                                if ((info.level & 4) == 0) {
                                    viewer.generalForm
											.append(new BooleanChoiceItem(
													viewer,
													info,
                                                            name, label,
                                                            value));
                                } else {
                                    // With bit 4 set, the boolean is shown as text: the first
                                    // onOff label for "true", the second for anything else.
                                    if (value.equals("true")) {
                                        viewer.generalForm
                                                .append(new EditTextField(
												viewer, info, name,
                                                        label,
												OptionLabels.onOff[0]));
                                    } else {
                                        viewer.generalForm
                                                .append(new EditTextField(
												viewer, info, name,
                                                        label,
												OptionLabels.onOff[1]));
                                    }
                                }
                                break;

							default:
                                viewer.generalForm.append(new EditTextField(
									viewer, info, name,
                                        label, value));
                                break;
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                Log.logException("Loading property \"" + name
                        + "\" failed!", ex);
            }
        }

		// The form is shown even when no property of the group is visible.
		GuiMaster.getDisplayHolder().setScreen(generalForm);
    }

    private void finish() {
        // When a restart-flagged property changed, an alert is shown over the current screen and
        // the flag is cleared. Otherwise GuiMaster shows its current screen.
        if (restartRequired) {
			Dialogs.showAlert("Die von dir geänderten Einstellungen "
                            + "werden erst wirksam, wenn "
                            + "ape@map neu gestartet wird.\n\n"
                            + "ape@map jetzt beenden?",
                    "Diese Änderung erfordert einen Neustart!",
                    GuiMaster.getCurrentScreen(), true,
                    true);
            restartRequired = false;
		} else
            GuiMaster.showCurrentScreen();

        // A pending callback fires once with its data, and both are then cleared.
        if (callback != null) {
            callback.fire(callbackData);
            callbackData = null;
            callback = null;
        }
    }

	final void confirmReset(PropertyManager propertyManager, String propName) {
		PropertyViewer viewer = this;
		// This viewer is passed as both the viewer and the return screen of the listener.
		Dialogs.showYesNo(propName,
                "Willst du diese Eigenschaft wirklich zur"
                        + "\u00fccksetzen??",
				new ResetConfirmListener(viewer, propName,
                        propertyManager, viewer));
    }

    public void itemStateChanged(Item item) {
		// Each change is saved at once, but only for items that implement Editable.
		if (item instanceof Editable) {
			Editable o = (Editable) item;
            o.save();
        }
	}

	/**
	 * @param viewer
	 *            viewer to mark when a restart is required
	 * @param propName
	 *            name of the property to check
	 * @param newValue
	 *            new value for the property
	 */
	static void checkRestartRequired(PropertyViewer viewer, String propName, String newValue) {
        // Flags a restart only when bit 8 of the level is set and newValue differs from the
        // viewer's stored value. Example: stored "a" with new "b" sets the flag, while new "a"
        // leaves it as it was. A null newValue or a missing type never sets it, and exceptions are
        // ignored.
        try {
            PropertyManager manager = PropertyManager.getInstance();
            PropertyInfo info = manager.getPropertyType(propName);

            if (newValue != null && info != null) {
                if ((info.level & 8) != 0) {
                    if (!newValue.equals(viewer.preferences.getProperty(propName))) {
                        viewer.restartRequired = true;
                    }
                }
            }
		} catch (Exception e) {
            // ignored
        }
    }

	static int getGroup(PropertyViewer propertyViewer) {
		return propertyViewer.currentGroup;
	}

	/**
	 * @return the resetCommand
	 */
	static Command getResetCommand() {
		return PropertyViewer.resetCommand;
	}

	/**
	 * @return the preferences
	 */
	static PropertyManager getPreferences(PropertyViewer propertyViewer) {
		return propertyViewer.preferences;
	}

	/**
	 * @return the infoCommand
	 */
	static Command getInfoCommand() {
		return PropertyViewer.infoCommand;
	}

	/**
	 * @return the editCommand
	 */
	static Command getEditCommand() {
		return PropertyViewer.editCommand;
	}

	/**
	 * @return the generalForm
	 */
	static Form getGeneralForm(PropertyViewer propertyViewer) {
		return propertyViewer.generalForm;
	}

	static {
		backCommand = GuiMaster.backCommand;
        Command okCommand = new Command("Ok", Command.OK, 14);
        // The about and send-log commands get priorities 999 and 1000, higher numbers than the
        // profile commands (15, 16) and the first plugin commands (99 upward).
        selectCommand = new Command("Auswahl", Command.OK, 17);

        aboutCommand = new Command("Über ape@map", Command.SCREEN, 999);
        sendLogCommand = new Command("Fehlerdatei senden",
                Command.SCREEN, 1000);
        extraCommands = null;

    }
}
