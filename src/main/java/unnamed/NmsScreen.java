/*
 * Implicit MIDP list of NMS messages whose own commands and those of the backup alert all arrive
 * at one commandAction, which keeps the entries array in step with the visible rows. Reloading
 * goes through refreshTitle, which hands the screen to an NmsStoreLoader on TaskExecutor, while
 * reloadEntries shows a placeholder row and sets busy until refresh(false) or clearBusy releases
 * it. While busy, only commands of type BACK get through. Subclasses supply back handling and
 * route lookup, and package-level static accessors expose the entries, the position and the shared
 * commands to other classes.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Liste der NMS-Einträge mit den zugehörigen Befehlen.
 */
public abstract class NmsScreen extends List implements CommandListener {
	/**
	 * Karte-zeigen-Befehl.
	 */
	private static javax.microedition.lcdui.Command showMapCommand = new javax.microedition.lcdui.Command("Karte zeigen", javax.microedition.lcdui.Command.OK, 1);

	/**
	 * Zurück-Befehl.
	 */
	private static javax.microedition.lcdui.Command backCommand = new javax.microedition.lcdui.Command("Zurück", Command.BACK, 2);

	/**
	 * Öffnen-Befehl.
	 */
	private static javax.microedition.lcdui.Command openCommand = new javax.microedition.lcdui.Command("Öffnen", Command.ITEM, 10);

	/**
	 * Erzeugen-Befehl
	 */
	private static javax.microedition.lcdui.Command newCommand = new javax.microedition.lcdui.Command("Neu", Command.ITEM, 11);

	/**
	 * Neue Adresse Befehl
	 */
	private static javax.microedition.lcdui.Command newAddressCommand = new javax.microedition.lcdui.Command("Neue Adresse", Command.ITEM, 12);

	/**
	 * Adresse suchen Befehl
	 */
	private static javax.microedition.lcdui.Command searchAddressCommand = new javax.microedition.lcdui.Command("Suche Adresse", Command.ITEM, 13);

	/**
	 * Löschen-Befehl
	 */
	private static javax.microedition.lcdui.Command deleteCommand = new javax.microedition.lcdui.Command("Löschen", Command.ITEM, 14);

	/**
	 * Alle löschen Befehl
	 */
	private static javax.microedition.lcdui.Command deleteAllCommand = new javax.microedition.lcdui.Command("Alle löschen", Command.ITEM, 15);

	/**
	 * Senden Befehl
	 */
	private static javax.microedition.lcdui.Command sendCommand = new javax.microedition.lcdui.Command("Senden", Command.ITEM, 16);

	/**
	 * Backup Befehl
	 */
	private static javax.microedition.lcdui.Command backupCommand = new javax.microedition.lcdui.Command("Backup", Command.ITEM, 17);

	/**
	 * Zurück Befehl
	 */
	private static javax.microedition.lcdui.Command backupBackCommand = new javax.microedition.lcdui.Command("Zurück", Command.ITEM, 17);

	/**
	 * Sichere Backup Befehl
	 */
	private static javax.microedition.lcdui.Command safeBackupCommand = new javax.microedition.lcdui.Command("Sichere Backup", Command.ITEM, 18);

	/**
	 * Lade Backup Befehl
	 */
	private static javax.microedition.lcdui.Command loadBackupCommand = new javax.microedition.lcdui.Command("Lade Backup", Command.ITEM, 19);

	/**
	 * Lösche Nms DB Befehl
	 */
	private static javax.microedition.lcdui.Command clearNmsDbCommand = new javax.microedition.lcdui.Command("Lösche NMS-Datenbank", Command.ITEM, 19);
	/**
	 * Set by every constructor call, so it refers to the last screen created and is returned by
	 * both getInstance and getCurrent.
	 */
	private static NmsScreen instance = null;
	private Coordinate currentPosition;
	/**
	 * Parallel to the list rows: entries[i] belongs to row i, so a deletion must remove the array
	 * slot and the row at the same index. It stays null until setEntries is called.
	 */
	private NmsMessage[] entries;
	/**
	 * Sperrt die Befehle (außer Zurück), solange die Liste geladen wird.
	 */
	private boolean busy = false;

	/**
	 * Creates a new instance of class NmsScreen
	 */
	public NmsScreen() {
		// IMPLICIT makes a row selection fire List.SELECT_COMMAND, whose type is SCREEN, so it
		// reaches the OK/SCREEN branches of commandAction. Only Back and Open are attached here;
		// the other commands are handed out through the static getters.
		super("NMS", Choice.IMPLICIT);
		instance = this;
		setFitPolicy(Choice.TEXT_WRAP_ON);
		addCommand(backCommand);
		addCommand(openCommand);
		setCommandListener(this);
	}

	/**
	 * Get Current Instance.
	 */
	public static NmsScreen getInstance() {
		return instance;
	}

	/**
	 * Lädt die Datensätze neu (reload) oder zeigt die Liste an und gibt sie wieder frei.
	 */
	private void refresh(final boolean reload) {
		// A reload passes this screen to an NmsStoreLoader run by TaskExecutor and leaves busy
		// unchanged; otherwise the list is shown and unlocked.
		if (reload) {
			TaskExecutor.execute(new NmsStoreLoader(this));
		} else {
			DisplayManager.getDisplayCanvas().showScreen(this);
			busy = false;
		}
	}

	/**
	 * Zeigt einen Warte-Eintrag an und sperrt die Liste.
	 */
	public final void reloadEntries() {
		deleteAll();
		append("Warten...", IconLoader.loadIcon("hourglass.png"));
		refresh(false);
		// This must follow refresh(false), which clears busy; in the reverse order the list would
		// stay unlocked while the placeholder is shown.
		busy = true;
	}

	/**
	 * Refreshes the title for the current position.
	 */
	public final void refreshTitle() {
		// The title only reflects whether a defined position has been set, and every call then
		// starts a reload.
		if (currentPosition != null && currentPosition.isDefined()) {
			setTitle("NMS(Temp.)");
		} else {
			setTitle("NMS");
		}
		refresh(true);
	}

	public void commandAction(final Command com, final Displayable dis) {
		// The index is -1 when no row is selected.
		int idx1 = this.getSelectedIndex();
		// BACK is tested before busy, so leaving the screen works even while the list is loading.
		if (com.getCommandType() == Command.BACK) {
			this.onBackPressed();
		} else if (busy) {
			return;
		} else if (entries != null && idx1 != -1 && (com == openCommand
				|| (com.getCommandType() == Command.OK || com.getCommandType() == Command.SCREEN)
				&& entries[idx1].isFlag128())) {
			// Reached for Open, or for a select/OK command when the entry has flag 128; because &&
			// binds tighter than ||, Open alone is enough. The form takes the entry, falls back to
			// the current position when the entry has no defined one, and the entry is then marked
			// with flag 2.
			NavMessageForm form = NavMessageForm.show(new GoBackAction(this));
			form.setMessage(entries[idx1]);
			if ((entries[idx1].getPosition() == null || !entries[idx1].getPosition().isDefined())
					&& currentPosition != null && currentPosition.isDefined()) {
				form.setPosition(currentPosition, true);
			}
			form.refresh();
			entries[idx1].setFlag2(true);
		} else if (com.getCommandType() == Command.OK || com.getCommandType() == Command.SCREEN) {
			// A select/OK on an entry without flag 128 starts positioning only when the entry has
			// a defined position; otherwise nothing happens.
			if (this.entries != null && idx1 != -1 && this.entries.length > idx1
					&& entries[idx1].getPosition() != null
					&& entries[idx1].getPosition().isDefined()) {
				(new RouteStartAction(this, "0078 Positionieren fehlgeschlagen!", idx1)).start();
			}
			return;
		} else if (com == newCommand) {
			NavMessageForm newForm = NavMessageForm.show(new CloseInfoAction(this));
			// A new message starts at the current position, which is null until setPosition has
			// been called.
			newForm.setPosition(currentPosition, true);
			newForm.refresh();
		} else if (com == deleteCommand) {
			if (this.entries != null && idx1 != -1 && this.entries.length > idx1) {
				this.entries[idx1].clearSegments();
				this.entries[idx1] = null;
				// Compacts the array by skipping idx1: with three entries and idx1 = 1 the result
				// is {e0, e2}. The row at the same index is removed next, so indices stay aligned.
				NmsMessage[] remaining = new NmsMessage[this.entries.length - 1];
				int count = 0;

				for (int i = 0; i < this.entries.length; ++i) {
					if (i != idx1) {
						remaining[count++] = this.entries[i];
					}
				}

				this.entries = remaining;
				this.delete(idx1);
				this.refresh(false);
			}
		} else if (com == deleteAllCommand) {
			// Deletes the stored records for the fixed arguments 25 and 32, then reloads through
			// refreshTitle.
			NmsStore.deleteRecords(25, 32);
			this.refreshTitle();
		} else if (com == newAddressCommand) {
			NmsEditForm editForm = NmsEditForm.getInstance(new CloseMenuAction(this));
			if (this.entries != null && idx1 != -1 && this.entries.length > idx1) {
				editForm.showMessage(this.entries[idx1]);
			}
			editForm.refresh();
		} else if (com == searchAddressCommand) {
			AddressBookForm addrBook = AddressBookForm.getInstance(new ReturnToMainAction(this));
			addrBook.show();
		} else if (com == backupCommand) {
			// The alert's listener is this screen, so its four commands come back into this
			// method. The backup Zurück command has type ITEM, so it skips the BACK branch and
			// simply shows the list again.
			Alert backup = new Alert("BACKUP",
					"Warnung diese Operation kann Deine NMS Datenbank neu Laden bzw. Sichern oder löschen", null, AlertType.WARNING);
			backup.addCommand(backupBackCommand);
			backup.addCommand(safeBackupCommand);
			backup.addCommand(loadBackupCommand);
			backup.addCommand(clearNmsDbCommand);
			// modal, as MIDP makes an alert with several commands (MicroEmulator keeps the timeout)
			backup.setTimeout(Alert.FOREVER);
			backup.setCommandListener(this);
			DisplayManager.getDisplayCanvas().showAlert(backup, this);
		} else if (com == safeBackupCommand) {
			// Each backup action first puts the list back on screen, then starts its task with the
			// shared error text.
			DisplayManager.getDisplayCanvas().showScreen(this);
			ActivateSettingAction sett = new ActivateSettingAction(this, "Backup Error!");
			sett.start();
		} else if (com == loadBackupCommand) {
			DisplayManager.getDisplayCanvas().showScreen(this);
			ClearFlagAction clear = new ClearFlagAction(this, "Backup Error!");
			clear.start();
		} else if (com == clearNmsDbCommand) {
			DisplayManager.getDisplayCanvas().showScreen(this);
			ResetSettingsAction res = new ResetSettingsAction(this, "Backup Error!");
			res.start();
		} else if (com == backupBackCommand) {
			DisplayManager.getDisplayCanvas().showScreen(this);
		} else if (com == sendCommand) {
			// The selected index is passed to a send task run by TaskExecutor.
			NmsSendTask sender = new NmsSendTask(this, idx1);
			TaskExecutor.execute(sender);
		}
	}

	/**
	 * Setzt die aktuelle Position.
	 */
	public final void setPosition(final Coordinate gp) {
		currentPosition = gp;
	}

	/**
	 * These static accessors let other classes in the package reach private state. setEntries
	 * replaces the array without touching the rows, so the caller must keep both in step.
	 */
	static Coordinate getCurrentPosition(final NmsScreen nmsScreen) {
		return nmsScreen.currentPosition;
	}

	static NmsMessage[] setEntries(final NmsScreen nmsScreen, final NmsMessage[] allEntries) {
		nmsScreen.entries = allEntries;
		return allEntries;
	}

	/**
	 * The commands other than Back and Open are not attached by this class; these getters hand
	 * them out to be added elsewhere.
	 */
	static Command getSendCommand() {
		return NmsScreen.sendCommand;
	}

	static Command getShowMapCommand() {
		return NmsScreen.showMapCommand;
	}

	static Command getNewCommand() {
		return NmsScreen.newCommand;
	}

	static Command getSearchCommand() {
		return NmsScreen.searchAddressCommand;
	}

	static Command getNewAddressCommand() {
		return NmsScreen.newAddressCommand;
	}

	static Command getDeleteCommand() {
		return NmsScreen.deleteCommand;
	}

	static Command getDeleteAllCommand() {
		return NmsScreen.deleteAllCommand;
	}

	static Command getBackupCommand() {
		return NmsScreen.backupCommand;
	}

	static NmsMessage[] getEntries(final NmsScreen nmsScreen) {
		return nmsScreen.entries;
	}

	static NmsScreen getCurrent() {
		return NmsScreen.instance;
	}

	/**
	 * Gibt die Liste wieder frei; der übergebene Wert wird nicht verwendet.
	 */
	static boolean clearBusy(final NmsScreen nmsScreen, final boolean value) {
		// Always returns false, whatever value is passed.
		nmsScreen.busy = false;
		return false;
	}

	/**
	 * aktuellen Eintrag anzeigen
	 */
	public abstract void onEntrySelected(NmsMessage nmsmessage);

	/**
	 * Behandelt ZURÜCK-Befehle.
	 */
	public abstract void onBackPressed();

	/**
	 * Hilfsmethode zum Status-Vergleich der aktuell gespeicherten Route
	 */
	public abstract boolean matchRoute(MapDescriptorBase target, Coordinate pos);

	/**
	 * Gibt die gespeicherte Route zurück
	 */
	public abstract MapDescriptorBase getRoute();
}
