/*
 * Base class for the track menu: subclasses supply display, saving and recording, and this class
 * routes menu choices. A select method stores an item id in pendingItem and runs handleCommand.
 * That id is consumed first, then looked up in the custom handler registry, and only otherwise
 * matched against the built-in ids. It also registers the track settings once per process, or
 * again after resetProperties, and offers static dialogs for adding a point and starting a new
 * track.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public abstract class TrackManager {
	private static Command backCommand = GuiMaster.backCommand;
	private static Command selectCommand = new Command("Auswahl", Command.OK, 2);
	private boolean pendingSelect = false;

	private int itemLoadTrack;
	private int itemOpenTrack;
	private int itemNewTrack;
	private int itemAddPoint;
	private int itemClose;
	private int itemSelectAction;
	private int itemSettings;
	private int itemPlaceholderA;
	private int itemPlaceholderB;
	private final TrackManager self;
	private MemoryRegistry customCommandHandlers;
	private static boolean propertiesCreated = false;
	private int pendingItem = -1;

	public abstract void startTrack(String aName, Track aTrack);

	public abstract void showTrack(Track track);

	public abstract void saveTrack(String aName);

	public abstract void refresh();

	public abstract void closeMenu();

	public abstract boolean handleTouch(MapDescriptorBase theView, Coordinate newMapPos);

	public abstract MapDescriptorBase getCurrentView();

	public static void goBack() {
		GuiMaster.showCurrentScreen();
	}

	public TrackManager(MemoryRegistry customCommands, NavContext nav) {
		this.customCommandHandlers = customCommands;
		this.self = this;
		// Fixed item ids 1 to 9 that handleCommand matches against. Ids 1 and 2 lead to nothing,
		// and the registry can override any of them.
		this.itemLoadTrack = 3;
		this.itemOpenTrack = 5;
		this.itemSelectAction = 4;
		this.itemPlaceholderA = 1;
		this.itemPlaceholderB = 2;
		this.itemAddPoint = 6;
		this.itemSettings = 7;
		this.itemNewTrack = 8;
		this.itemClose = 9;
	}

	public static String getTracksDir() {
		return AppContext.navContext.translate("tracks");
	}

	public static void resetProperties() {
		propertiesCreated = false;
	}

	public static void initialize() {

	}

	public final void selectLoad() {
		this.pendingSelect = false;
		this.pendingItem = this.itemLoadTrack;
		handleCommand(selectCommand);
	}

	public final void selectOpen() {
		this.pendingSelect = false;
		this.pendingItem = this.itemOpenTrack;
		handleCommand(selectCommand);
	}

	public final void selectNew() {
		this.pendingSelect = false;
		this.pendingItem = this.itemNewTrack;
		handleCommand(selectCommand);
	}

	private void handleCommand(Command cmd) {
		if (cmd == selectCommand) {
			int itemId = -1;
			// The pending id is cleared once read, so a later select without a new pending item
			// uses -1, which matches no built-in action.
			if (this.pendingItem >= 0) {
				itemId = this.pendingItem;
				this.pendingItem = -1;
			}
			if (this.customCommandHandlers != null) {
				Object entry = this.customCommandHandlers.entries.get(new Integer(itemId));
				if (entry != null) {
					// A registry entry is an array: index 2 holds the Event to fire and index 3
					// its argument. A match skips every built-in action.
					Object[] entryArray = (Object[]) entry;
					Event event = (Event) entryArray[2];
					event.fire(entryArray[3]);
					return;
				}
			}
			if (itemId == this.itemNewTrack) {
				// Recording starts through NewTrackForm2 (startTrack); NewTrackForm opens a drawn track.
				showNewTrackForm();
				return;
			}

			if (itemId == this.itemPlaceholderA || itemId == this.itemPlaceholderB) {
				return;
			}

			// Load and Open share one file chooser. The item id goes in as its mode, and
			// TrackNameForm uses it to tell the two apart.
			if (itemId == this.itemLoadTrack || itemId == this.itemOpenTrack) {
				String tracksDir;
				try {
					tracksDir = getTracksDir();
				} catch (Exception ex) {
					Log.logErrorToConsole("getTracksDir failed! " + ex);
					return;
				}
				TrackNameForm nameForm = new TrackNameForm(this, tracksDir, itemId);
				nameForm.show();
				return;
			}
			if (itemId == this.itemSelectAction) {
				closeMenu();
				GuiMaster.showCurrentScreen();
				return;
			}
			if (itemId == this.itemAddPoint) {
				showAddPoint(this.self, null);
				return;
			}
			if (itemId == this.itemSettings) {
				// The settings dialog runs as a TaskExecutor task instead of inside this command
				// call.
				TaskExecutor.execute(new PropertiesDialogTask(this));
				return;
			}
			if (itemId == this.itemClose) {
				refresh();
				GuiMaster.showCurrentScreen();
				return;
			}
			return;
		}
		if (cmd == backCommand) {
			GuiMaster.showCurrentScreen();
		}
	}

	public static void openAddPoint() {
		showAddPoint((TrackManager) null, (Runnable) null);
	}

	public static void showAddPoint(TrackManager parent, Runnable coordAction) {
		// The new point starts at the map renderer's current location. The screen shown now is
		// passed along so the dialog can return to it.
		Coordinate center = AppContext.navContext.getRenderer().getLocation();
		ScreenManager mgr = GuiMaster.getDisplayHolder();
		Displayable returnScreen = mgr.currentScreen;
		TrackFormCommands dialog = new TrackFormCommands("Punkt hinzuf\u00fcgen", center, 1, parent, returnScreen, coordAction);
		dialog.addExtraField("Beschreibung", null, 99, 0);
		dialog.showCleared();
	}

	public final void onHide() {}

	/**
	 * Defines each track setting once; the static flag skips later calls until resetProperties
	 * clears it. If a definition throws, the flag stays false, so the next call tries again.
	 */
	public static void registerProperties() {
		if (propertiesCreated) {
			return;
		}
		try {
			// One range of 10 to 100000 is shared by all the numeric settings below.
			IntRangeValidator numberRange = new IntRangeValidator(10, 100000, false);
			PropertyManager.getInstance().defineProperty("use filter", "true",
					new PropertyInfo(2, 2, 10, "Track filtern", null, "Track filtern"));
			PropertyManager.getInstance().defineProperty("record intervall seconds", "600",
					new PropertyInfo(2, 3, 2,
							"Track Punkte werden in diesem Zeitintervall aufgezeichnet.",
							numberRange, "Trackpunkt alle XX Sekunden"));
			PropertyManager.getInstance().defineProperty("record intervall meters", "30",
					new PropertyInfo(2, 3, 2,
							"Track Punkte werden in diesem L\u00e4ngenintervall aufgezeichnet.",
							numberRange, "Trackpunkt alle XX Meter"));
			PropertyManager.getInstance().defineProperty("auto save points", "20",
					new PropertyInfo(2, 3, 2,
							"Der Track wird in diesem Intervall automatisch gespeichert", numberRange,
							"Automatisch Speichern (Punkte)"));
			PropertyManager.getInstance().defineProperty("auto save seconds", "600",
					new PropertyInfo(2, 3, 2,
							"Der Track wird in diesem Zeit Intervall automatisch gespeichert", numberRange,
							"Automatisch Speichern (Sekunden)"));
			PropertyManager.getInstance().defineProperty("auto track length", "50",
					new PropertyInfo(2, 3, 10,
							"Die Spur enth\u00e4lt maximal diese Anzahl von Punkten", numberRange,
							"Spurl\u00e4nge (Punkten)"));
			PropertyManager.getInstance().defineProperty("auto track mode", "1",
					new PropertyInfo(2, 3, 10, "Legt fest, wann die Spur angezeigt werden soll",
							new OptionField(OptionLabels.reloadModes), "Spur anzeigen"));

			propertiesCreated = true;
		} catch (Exception e) {
			Log.logErrorToConsole("0100 Track - Creating properties failed! " + e);
		}
	}

	public String toString() {
		return "TrackManagementDialog(" + super.toString() + ")";
	}

	public final void showNewTrackForm() {
		ScreenManager mgr = GuiMaster.getDisplayHolder();
		Displayable returnScreen = mgr.currentScreen;
		// The name field starts with a timestamp-based name from Track.
		String trackName = Track.getTimestampName();
		NameForm newTrackDialog = new NewTrackForm2(this, "Start Track", "Name", trackName, returnScreen);
		newTrackDialog.show();
	}

	static TrackManager getSelf(TrackManager manager) {
		return manager.self;
	}

	static int getItemOpenTrack(TrackManager manager) {
		return manager.itemOpenTrack;
	}

	static int getItemLoadTrack(TrackManager manager) {
		return manager.itemLoadTrack;
	}
}
