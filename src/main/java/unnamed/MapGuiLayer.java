/*
 * Draws the map screen's overlay widgets and routes touch, key, GPS and menu events to them: an
 * info bar, an overlay button, a scale bar, a bottom menu bar, a context panel and a statistics
 * panel, all above the current RouteScreenView. The pointer and key handlers decide which widget
 * takes each event, and suppressInput, awaitingTap and resumeStatsPending carry state from a press
 * to its release. GPS fixes come in through onFixUpdated, where holdCounter delays map updates
 * after user input and, after a run of fixes, closes the menus and turns tracking back on.
 * showLayer sets up the icons, the track menu and the zoom menu whenever a different map or
 * descriptor is shown. The track menu items are static, created once by populateMenu and then
 * relabelled by setTrackRecording and setTrackMenuState.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import fendelor.apps.navBrowser.NavBrowser;

/**
 * One instance takes several callback roles: menu commands (fire, onCommand), key-bound commands
 * (attach), GPS fixes, map load progress (onProgress) and track events (onEvent).
 */
public final class MapGuiLayer extends CanvasLayer implements TreeItem, StateListener, NavView, Event, ProgressListener, FixListener {

	protected Timer timer;
	protected GpsToggleTask refreshTask;

	/**
	 * Positive values make onFixUpdated skip map updates (resetHoldCounter sets 16). From 0, while
	 * the user is browsing, it counts down to -16 before the menus close. Every press and key-down
	 * resets it to 0.
	 */
	private int holdCounter;
	private int savedScale = 0;
	/**
	 * Time of the last single tap on the status area. A second tap within 1500 ms is a double tap,
	 * and the value then returns to 0, so a third tap starts a new pair.
	 */
	private long lastTapTime;
	
	public InfoPane messageBar;
	protected MenuButton overlayPanel;
	private ScaleBar scaleControl;
	protected MainMenu menuBar;
	private MenuBar contextMenu;
	protected StatisticsMenuHandler statsPanel = null;
	protected boolean nmsEnabled = false;
	/**
	 * Set when a press opens a menu, so that the matching release is ignored. That release clears
	 * it again.
	 */
	private boolean suppressInput = false;
	/**
	 * Set when a press on the open menu bar selects no item. The release then decides between
	 * closing the bar and passing the release on to it.
	 */
	private boolean awaitingTap = false;
	protected MapGuiLayer self = this;
	protected RouteScreenView currentMap;
	private IntMapper keyAssignment;
	private MapDescriptorBase lastSelected;
	/**
	 * attach matches these commands by reference, so the numbers passed here play no part in that
	 * matching.
	 */
	private TreeItem zoomInCommand = new KeyBinding(this, 1, "Zoom(+)", "Zoom Richtung Details");
	private TreeItem zoomOutCommand = new KeyBinding(this, 2, "Zoom(-)", "Zoom Richtung Übersicht");
	private TreeItem trackToggleCommand = new KeyBinding(this, 6, "Spur ein/aus", "Blendet die Spur ein bzw. wieder aus.");
	private TreeItem crosshairCommand = new KeyBinding(this, 9, "Fadenkreuz ein/aus", "Blendet das Fadenkreuz ein bzw. wieder aus.");

	private TreeItem rotateCommand = new KeyBinding(this, 10, "Karte drehen", "Karte um 90 oder 270 Grad drehen.");

	/**
	 * These icons are static, so the visibility and flag 2 that showLayer and the track methods
	 * set on them are shared by every instance.
	 */
	protected static MemberInfo trackIcon = new MemberInfo(0x0001, "trk.png", "TRACK", 16);
	public static MemberInfo statisticIcon = new MemberInfo(0x0002, "stat.png", "STATISTIK", 16);
	protected static MemberInfo icon3d = new MemberInfo(0x0003, "3d.png", "3D", 16);
	protected static MemberInfo angleIcon = new MemberInfo(0x0004, "angle.png", "NACHT", 16);
	private static MemberInfo sensorIcon = new MemberInfo(0x0005, "sensor.png", "SENSOR", 16);
	private static MemberInfo binocularsIcon = new MemberInfo(0x0006, "binoculars.png", "NACHT", 16);
	public static MemberInfo positionIcon = new MemberInfo(0x0007, "pos.png", "POS", 16);
	/**
	 * Set when opening the menu hides the statistics panel. The next release with the menu bar
	 * closed reopens and resumes the panel.
	 */
	private boolean resumeStatsPending;
	
	public SettingsForm locationProvider;
	/**
	 * The menu page content that updateMenuState replaced with saveExitMenu, kept so it can be put
	 * back.
	 */
	private ScrollableItemList previousMenu;
	private ScrollableItemList saveExitMenu;
	/**
	 * The descriptor that showLayer last set up. It is compared on later calls so that the same
	 * map is not set up twice.
	 */
	private MapDescriptorBase preferredItem;
	
	/**
	 * Null until populateMenu creates them. While null, setTrackRecording and setTrackMenuState
	 * return without doing anything.
	 */
	private static MenuItem resumeTrackCommand;
	private static MenuItem drawTrackCommand;
	private static MenuItem openTrackCommand;
	private static MenuItem startTrackCommand;

	/**
	 * The timer and the task are each created only when absent. Calls made while a task exists
	 * keep the first delay and period.
	 */
	protected final void startRefreshTimer(int delay, int period) {
		if (timer == null) {
			timer = new Timer();
		}
		if (refreshTask == null) {
			refreshTask = new GpsToggleTask(this, delay, period, 0);
		}
	}

	/**
	 * Cancels and drops the task but keeps the Timer. It returns true, and repaints, only when a
	 * task was running.
	 */
	private boolean stopRefreshTimer() {
		if (refreshTask != null && timer != null) {
			refreshTask.cancel();
			refreshTask = null;
			repaint();
			return true;
		}
		
		return false;
	}

	static {
		new MemberInfo(1, "e_prop.png", "IconProperty", 16);
		new MemberInfo(2, "statistic_start.png", "IconReset", 16);
	}

	/**
	 * Builds the widgets in dependency order: the info bar, overlay button and scale bar first,
	 * then statistics, then the context panel over the track and statistics pages. The menu bar
	 * must exist before setupNmsMenu runs, because that method reads it and nmsEnabled.
	 */
	public MapGuiLayer() throws ClassNotFoundException, IllegalAccessException, InstantiationException,
			GpsException {
		new Vector();
		int contentHeight = getHeight();
		int w = getWidth();

		// Outside full-display mode, the MapView2 screen sizes replace the canvas size, but only
		// when they are positive.
		if (!GuiMaster.fullDisplay) {
			contentHeight = (MapView2.screenHeight > 0 ? MapView2.screenHeight : contentHeight);
			w = (MapView2.screenWidth > 0 ? MapView2.screenWidth : w);
		}

		messageBar = new InfoPane(this);
		overlayPanel = new MenuButton(this);
		scaleControl = new ScaleBar(this);
		
		try {
			// If the property cannot be read, the error is logged and NMS stays off.
			nmsEnabled = "true".equals(PropertyManager.getInstance().getProperty("use NMS"));
		} catch (Exception e) {
			Log.logFormattedError("0047 Edit Property \"@\" failed!", new String[] { "use NMS" }, e);
		}

		self = this;
		statsPanel = new StatisticsMenuHandler(this, this);
		statsPanel.getProvider().refresh();

		MemberInfo[] pages = { trackIcon, statisticIcon };
		contextMenu = new ControlPanel(this, pages, 16);

		menuBar = new ListCommands(this, w, contentHeight);
		setupNmsMenu();
		
		// Item 2 stays hidden until showLayer shows it for a map.
		menuBar.hideItem(2, 1);
		messageBar.setTitle("ape@map 1.3");
		saveExitMenu = new ConfirmHandler(this);
		// Both entries are inserted at index 0, so "Zurück" ends up above "Speichern".
		saveExitMenu.insert(new MenuItem(MenuItem.loadIcon("file.png"), "Speichern", null), 0);
		saveExitMenu.insert(new MenuItem(MenuItem.loadIcon("exit.png"), "Zurück", null), 0);
		AppContext.registerListener(this);
	}

	/**
	 * With true, it saves the current page content and shows the save/exit menu in edit mode. With
	 * false, it restores the saved content only if there is one and it is not already shown, so
	 * repeated false calls have no further effect.
	 */
	public final void updateMenuState(boolean ok) {
		MemberInfo view = menuBar.menuItem;
		if (ok) {
			previousMenu = (ScrollableItemList) view.content;
			menuBar.setEditMode(true);
			view.setContent(saveExitMenu);
		} else if (previousMenu != null && previousMenu != view.content) {
			menuBar.setEditMode(false);
			if (nmsEnabled) {
				menuBar.showItem(5, 1);
			}
			view.setContent(previousMenu);
		}
	}

	/**
	 * Succeeds only if the host resolves "SdkVersion" to text that parses as an int. Any
	 * exception, including a parse failure, returns false and changes nothing.
	 */
	public final boolean checkSdkVersion() {
		try {
			Integer.parseInt(App.host.resolveName("SdkVersion"));
			
			if (HeadingTracker.getOrientationOffset(HeadingTracker.getOrientation()) >= 270) {
				HeadingTracker.setOrientation(0);
			}
			
			GuiMaster.sdkMode = true;
			GuiMaster.getInstance().refreshScreen();
			
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Applies only when the map is not the root view and its descriptor has flag 0x10. It then
	 * leaves for a descriptor without that flag. It first tries lastSelected if that descriptor
	 * covers the current location, then the first atlas entry that does, then lastSelected without
	 * a position, and otherwise the start dialog. Exceptions also end at the start dialog. In
	 * every case it returns true.
	 */
	protected final boolean handleBack() {
		if (!currentMap.isRoot() && ((currentMap.getWaypoints().flags & 0x10) != 0)) {
			try {
				if (lastSelected != null && lastSelected.containsPoint(currentMap.getLocation()) && (lastSelected.flags & 0x10) == 0) {
					App.host.navigateTo(lastSelected, currentMap.getLocation(), false);
					return true;
				}

				// fall back to the first other document covering the current position
				MapDescriptorBase[] candidates = MapAtlas.filterByLocation(MapAtlas.loadAll(3, (StringBuffer) null), currentMap.getLocation());
				if (candidates != null && candidates.length > 0) {
					for (int i = 0; i < candidates.length; i++) {
						if ((candidates[i].flags & 0x10) == 0) {
							App.host.navigateTo(candidates[i], currentMap.getLocation(), false);
							return true;
						}
					}
				}

				if (lastSelected != null) {
					App.host.navigateTo(lastSelected, null, false);
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			App.host.showStartDialog(false, true);
			return true;
		}

		GuiMaster.sdkMode = false;
		return true;
	}

	public final void showMessage(String lastMessage, int i) {
		messageBar.showMessage(lastMessage, i);
	}

	/**
	 * Shows the new position in the info bar and refreshes the statistics that depend on it.
	 */
	public final void centerOn(Coordinate position) {
		messageBar.setPosition(position);
		statsPanel.refresh();
	}

	public final void onEnter() {
		super.onEnter();
		// Registers for fixes only after the superclass has entered. Fixes then reach
		// onFixUpdated.
		GpsSource.addListener(self);
	}

	public final void setCompass(boolean visible) {
		messageBar.setCompassVisible(visible);
	}

	public final boolean isFullscreen() {
		return messageBar.isExpanded();
	}

	/**
	 * Takes the first history element equal to the name as the key mapping. If nothing matches,
	 * the earlier mapping, or null, is kept.
	 */
	public final void loadKeyAssignment() {
		String name = "KeyAssign";
		Vector components = App.host.getHistoryList();
		Enumeration elements = components.elements();
		Object attachedObject = null;

		while (elements.hasMoreElements()) {
			Object element = elements.nextElement();
			if (element.equals(name)) {
				attachedObject = element;
				break;
			}
		}
		
		if (attachedObject != null) {
			keyAssignment = (IntMapper) attachedObject;
		}
	}

	public final void setScale(int newScale) {
		// Zero and negative scales are ignored, and the menu bar keeps its old scale.
		if (newScale > 0) {
			menuBar.scale = newScale;
		}
	}

	/**
	 * Every widget follows the current canvas size. The menu bar and the context panel are closed,
	 * so nothing stays open at the old layout.
	 */
	public final void update() {
		int w = getWidth();
		int contentHeight = getHeight();

		overlayPanel.resize(w, contentHeight);
		messageBar.resize(w, contentHeight);
		scaleControl.resize(w, contentHeight);

		menuBar.resize(w, contentHeight);
		menuBar.setOpen(false);

		contextMenu.resize(w, contentHeight);
		contextMenu.setOpen(false);

		statsPanel.resize(w, contentHeight);
	}

	/**
	 * Type 1 refreshes the statistics. With a Track that is not closed, the menu switches to
	 * close/edit and the statistics restart on the selected overlay page. Type 2 switches the menu
	 * back to open/draw and restarts the statistics the same way. Other types are ignored.
	 */
	public final void onEvent(int type, Object context) {
		switch (type) {
		case 1:
			statsPanel.getProvider().refresh();
			if (context instanceof Track) {
				Track track = (Track) context;
				
				if (!track.isClosed()) {
					setTrackMenuState(false);

					if (overlayPanel.selectedPage != 0 && GuiMaster.statisticsEnabled) {
						statsPanel.getProvider().reset();
						statsPanel.showPage(overlayPanel.selectedPage);
					}
				}
			}
			break;
			
		case 2:
			statsPanel.getProvider().refresh();
			setTrackMenuState(true);
			
			if ((overlayPanel.selectedPage != 0) && GuiMaster.statisticsEnabled) {
				statsPanel.getProvider().reset();
				statsPanel.showPage(overlayPanel.selectedPage);
			}
			
			break;
		}
	}

	/** @see Event: a registered menu entry was chosen. */
	public final void fire(Object context) {
		onCommand(context);
	}

	public final Object attach(TreeItem view) {
		// The zoom commands run like a tap on the scale bar: NamedTask ("Befehle/Tasten") with +1
		// zooms towards details, with -1 towards the overview.
		if ((view == zoomInCommand || view == zoomOutCommand) && currentMap != null && currentMap.isVisible()) {
			new NamedTask(this, "Befehle/Tasten", view == zoomInCommand ? 1 : -1).start();
		} else if (view == trackToggleCommand && currentMap instanceof MapLayer2D) {
			((MapLayer2D) currentMap).toggleTrail();
		} else if (view == crosshairCommand && currentMap instanceof MapLayer2D) {
			// The reticle is drawn while focused, which is navigation mode (isTracking).
			Zoomable reticle = ((MapLayer2D) currentMap).navMode;
			reticle.setFocused(!reticle.isFocused());
			repaint();
		} else if (view == rotateCommand && currentMap != null && currentMap.isVisible()) {
			// Orientation 5 is a turn of 90 degrees; from any turn the key goes back to 0.
			HeadingTracker.setOrientation(HeadingTracker.getOrientation() == 0 ? 5 : 0);
			repaint();
		}
		// The return value is always null; the command works only through the side effects above.
		return null;
	}

	/**
	 * Commands are compared by reference. String literals with the same text are one interned
	 * object, so the literals given to addCommand and setCommand match the ones here.
	 */
	public final void onCommand(Object context) {
		if (context == "Start Track") {
			App.host.getTrackGui().selectNew();

			try {
				// A new track also starts the statistics provider when it is not running yet. A
				// failure is logged and the track selection stands.
				if (!statsPanel.getProvider().isRunning()) {
					statsPanel.getProvider().start();
					return;
				}
			} catch (Exception e) {
				Log.logException("StatisticProvider failed by start/stopping!", e);
			}
		} else if (context == "Stop Track") {
			new StopNavigationTask(this, "0093 Stop track failed!").execute();
		} else if (context == "Edit Track") {
			App.host.getTrackGui().refresh();
			return;
		} else if (context == "Track öffnen") {
			App.host.getTrackGui().selectLoad();
			return;
		} else if (context == "Schließe Track") {
			App.host.getTrackGui().closeMenu();
			setTrackMenuState(true);
		} else if (context == "Track fortsetzen") {
			App.host.getTrackGui().selectOpen();
		} else if (context == "Track zeichnen") {
			// A new track to draw, started at the map centre (TrackManager.saveTrack).
			new NewTrackForm(App.host.getTrackGui(), "Start Track", "Name", Track.getTimestampName()).show();
		}
	}

	public final void clearLayers() {
		menuBar.setOpen(false);
		contextMenu.setOpen(false);
		awaitingTap = false;
		repaint();
	}

	/**
	 * resumeTrackCommand is created in the same populateMenu call just before startTrackCommand,
	 * so it is set whenever the null check passes. Stopping enables resuming, and recording
	 * disables it.
	 */
	public final void setTrackRecording(boolean stopped) {
		if (startTrackCommand == null) {
			return;
		} else {
			if (stopped) {
				startTrackCommand.setLabel("Start Track");
				startTrackCommand.setIcon(MenuItem.loadIcon("record_track.png"));
				startTrackCommand.setCommand((Object) "Start Track");
				resumeTrackCommand.setEnabled(true);
				trackIcon.clearFlag(2);
				messageBar.setRecording(false);
			} else {
				startTrackCommand.setLabel("Stop Track");
				startTrackCommand.setIcon(MenuItem.loadIcon("stop_track.png"));
				startTrackCommand.setCommand((Object) "Stop Track");
				resumeTrackCommand.setEnabled(false);
				NavBrowser.instance.onRecordingStarted();
				trackIcon.setFlag(2);
				messageBar.setRecording(true);
			}

			// The history is cleared after each relabel.
			App.host.getHistory().clear();
			return;
		}
	}

	/**
	 * drawTrackCommand is created in the same populateMenu call right after openTrackCommand, so
	 * both are set once the check passes. With true, the items offer opening and drawing. With
	 * false, they offer closing and editing.
	 */
	public static void setTrackMenuState(boolean open) {
		if (openTrackCommand == null) {
			return;
		} else {
			if (open) {
				openTrackCommand.setLabel("Track öffnen");
				openTrackCommand.setIcon(MenuItem.loadIcon("track.png"));
				openTrackCommand.setCommand((Object) "Track öffnen");
				drawTrackCommand.setLabel("Track zeichnen");
				drawTrackCommand.setCommand((Object) "Track zeichnen");
			} else {
				openTrackCommand.setLabel("Schließe Track");
				openTrackCommand.setIcon(MenuItem.loadIcon("close_track.png"));
				openTrackCommand.setCommand((Object) "Schließe Track");
				drawTrackCommand.setLabel("Edit Track");
				drawTrackCommand.setCommand((Object) "Edit Track");
			}

			App.host.getHistory().clear();
			return;
		}
	}

	/**
	 * Runs only while a map is visible. A state of 0 or of 100 and above shows "Lade
	 * Kartenteil(99%)" and starts a ConnectionWatchdog unless one is already running. Other values
	 * show the percent; for example, 42 gives "Lade Kartenteil(42%)" and marks the load as
	 * partial.
	 */
	public final void onProgress(int state) {
		if (currentMap != null && currentMap.isVisible()) {
			if (state >= 100 || state == 0) {
				loadingMapPart = true;
				partialLoadProgress = false;

				messageBar.showMessage("Lade Kartenteil(99%)", 1);
				
				if (mapLoadThread == null) {
					mapLoadThread = new ConnectionWatchdog(this);
					mapLoadThread.start();
				}
			} else {
				partialLoadProgress = true;
				messageBar.showMessage(new StringBuffer().append("Lade Kartenteil(").append(state).append("%)").toString(), 1);
			}
		}
	}

	public final String getTitle() {
		return null;
	}

	public final String getSubtitle() {
		return null;
	}

	public final int getKind() {
		return 0;
	}

	/**
	 * Page 5 content is created on first use, then rebuilt on every call. Old items are cleared
	 * and only the stored distress calls kept as templates (flags 256 and 128) are listed. "Hilferuf erstellen" appears only
	 * when none were added. The two fixed entries are always appended last. If listing throws, the
	 * error is logged and the list is still refreshed.
	 */
	public final void setupNmsMenu() {
		if (nmsEnabled) {
			menuBar.showItem(5, 1);
			
			ScrollableItemList handler = (ScrollableItemList) menuBar.getPage(5).content;
			if (handler == null) {
				handler = new RouteMenuHandler(this);
				menuBar.getPage(5).setContent(handler);
			}

			try {
				NmsMessage[] messages = NmsStore.findRecords(256, null);
				// A last index of -1 means the list is empty, so there is nothing to clear.
				if (handler.getLastIndex() != -1) {
					// clear2 removes the rows (clear only lays them out again)
					handler.clear2();
				}

				if (messages != null) {
					for (int i = 0; i < messages.length; i++) {
						if (messages[i].isFlag256() && messages[i].isFlag128()) {
							handler.addItem(IconLoader.load("a_enms.png"), messages[i].getSubject(), messages[i]);
						}
					}
				}

				if (handler.getLastIndex() == -1) {
					handler.addItem(IconLoader.load("a_enms.png"), "Hilferuf erstellen", null);
				}
					
				handler.addItem(IconLoader.load("a_nms.png"), "Position versenden", null);
				handler.addItem(IconLoader.load("file.png"), "NMS Verwaltung", null);
			} catch (Exception e) {
				Log.logException("NMS not found!", e);
			}

			// The refresh sits outside the try, so it runs even after a listing failure.
			handler.refresh();
		} else
			menuBar.hideItem(5, 1);
	}

	protected final void showDetails(Coordinate position) {
		ComposeForm view = ComposeForm.openAt(new ShareCallback(this), position);
		view.refresh();
	}

	/**
	 * The first call creates the four static items. Later calls add the same instances again, so
	 * labels and enabled states set elsewhere carry over. The order is open, draw, resume, start.
	 */
	public final void populateMenu(ScrollableItemList menu) {
		menuBar.trackPage.setContent(menu);
		
		if (openTrackCommand == null) {
			openTrackCommand = (MenuItem) menu.addCommand("Track öffnen", "track.png", this, "Track öffnen");
		} else {
			menu.add(openTrackCommand);
		}

		if (drawTrackCommand == null) {
			drawTrackCommand = (MenuItem) menu.addCommand("Track zeichnen", "edit_track.png", this, "Track zeichnen");
		} else {
			menu.add(drawTrackCommand);
		}

		if (resumeTrackCommand == null) {
			resumeTrackCommand = (MenuItem) menu.addCommand("Track fortsetzen", "open_track.png", this, "Track fortsetzen");
		} else {
			menu.add(resumeTrackCommand);
		}

		if (startTrackCommand == null) {
			startTrackCommand = (MenuItem) menu.addCommand("Start Track", "record_track.png", this, "Start Track");
		} else {
			menu.add(startTrackCommand);
		}

		menu.commit();
	}

	/** The layer shown for the map screen (this layer). */
	public final CanvasLayer getView() {
		return this;
	}

	/** Closes the open menus (same as clearLayers). */
	public final void clearSelection() {
		clearLayers();
	}

	/** Selects the bottom bar item with this id; an id no item has leaves the selection. */
	public final void selectItem(int id) {
		menuBar.selectById(id);
	}

	public final MainMenu getToolbar() {
		return menuBar;
	}

	/**
	 * Item 2 is always shown again. onProgress(0) takes the same branch as a finished load.
	 */
	public final void showLayer(RouteScreenView child, boolean isFirst) {
		MapDescriptorBase record = child.getWaypoints();
		
		menuBar.showItem(2, 1);
		onProgress(0);

		// The layer is set up again only when the view or its descriptor changed, or when isFirst
		// is set.
		if (currentMap != child || preferredItem != record || isFirst) {
			currentMap = child;

			contextMenu.reset();
			
			if (record != null) {
				MapAtlas preferred = null;

				scaleControl.update(record, 1);

				if (record instanceof MapAtlas) {
					preferred = (MapAtlas) record;
				}

				// The HTTP listener is attached only for atlases with flag 4 or 0x10. For other
				// atlases it is detached, but only if a connection instance already exists. With
				// isFirst, neither happens.
				if (preferred != null && !isFirst) {
					if ((preferred.flags & 4) == 0 && (preferred.flags & 0x10) == 0) {
						if (HttpConnection2.instance != null) {
							HttpConnection2.getInstance().setListener(null);
						}
					} else {
						HttpConnection2.getInstance().setListener(this);
					}
				}

				if (!isFirst) {
					// Flag 0x10 hides the track and statistics icons, disables every track menu
					// entry and hides menu item 4. The else branch turns all of these back on.
					if ((record.flags & 0x10) != 0) {
						statisticIcon.visible = false;
						icon3d.visible = true;
						icon3d.setFlag(2);
						trackIcon.visible = false;
						positionIcon.visible = true;
						angleIcon.visible = false;
						sensorIcon.visible = true;
						binocularsIcon.visible = true;
						contextMenu.refresh();
						
						menuBar.collapse();
						menuBar.hideItem(4, 1);
						MemberInfo view = menuBar.trackPage;
						ScrollableItemList subMenu = (ScrollableItemList) view.content;
						subMenu.findItem("Track Verwaltung").setEnabled(false);
						subMenu.findItem("Start Track").setEnabled(false);
						subMenu.findItem("Stop Track").setEnabled(false);
						subMenu.findItem("Track zeichnen").setEnabled(false);
						subMenu.findItem("Track fortsetzen").setEnabled(false);

						subMenu.refresh();
						messageBar.clear();
						messageBar.setCompassVisible(false);

						try {
							scaleControl.update(currentMap.getWaypoints(), 0);
						} catch (Exception e) {
							Log.logException("setScale", e);
						}
					} else {
						trackIcon.visible = true;
						statisticIcon.visible = true;
						icon3d.visible = true;
						positionIcon.visible = true;
						icon3d.clearFlag(2);
						angleIcon.visible = false;
						sensorIcon.visible = false;
						binocularsIcon.visible = false;
						contextMenu.refresh();
						
						MemberInfo view = menuBar.trackPage;
						ScrollableItemList subMenu = (ScrollableItemList) view.content;
						
						subMenu.findItem("Track Verwaltung").setEnabled(true);
						subMenu.findItem("Start Track").setEnabled(true);
						subMenu.findItem("Stop Track").setEnabled(true);
						subMenu.findItem("Track zeichnen").setEnabled(true);
						subMenu.findItem("Track fortsetzen").setEnabled(true);
						subMenu.refresh();
						
						menuBar.showItem(4, 1);
						menuBar.showItem(2, 1);
						
						// The position icon's flag 2 follows whether the map is tracking.
						if (currentMap.isTracking()) {
							positionIcon.setFlag(2);
						} else {
							positionIcon.clearFlag(2);
						}
					}

					// zoom menu: one entry per map level, highest first
					ScrollableItemList zoomMenu = new ZoomAdjuster(menuBar);
					zoomMenu.setParent(menuBar);

					if (preferred != null) {
						MapEntry[] levels = preferred.getMaps();
						if (levels.length <= 1) {
							zoomMenu.addItem(IconLoader.load("l_map.png"), "1:1", new Integer(0));
						} else {
							for (int i = 0; i < levels.length; i++) {
								int level = levels.length - i - 1;
								if (SessionTimer.checkFeature(level, false)) {
									zoomMenu.addItem(IconLoader.load("l_map.png"), levels[level].name, new Integer(level));
								} else {
									zoomMenu.addItem(IconLoader.load("d_map.png"), levels[level].name, new Integer(level));
								}
							}
						}
					}

					// The final entry carries -2 instead of a level index. Without an atlas it is
					// the only entry, and the count of 1 then skips the scroll.
					zoomMenu.addItem(IconLoader.load("l_map.png"), "Zoom(+) 2x  ", new Integer(-2));
					zoomMenu.refresh();

					if (zoomMenu.getItemCount() > 1) {
						zoomMenu.getItemCount();
						zoomMenu.scrollToEnd();
					}

					menuBar.zoomPage.setContent(zoomMenu);
				}

				if (preferred != null) {
					// The index is reversed to match the list above. For example, 3 maps with
					// currentIndex 0 select entry 2.
					menuBar.setZoomIndex(preferred.maps.size() - preferred.currentIndex - 1);
				}

				contextMenu.setOpen(false);
				preferredItem = record;
			}
		}
	}

	/**
	 * The next 16 fixes with state 1 skip the map update.
	 */
	public final void resetHoldCounter() {
		holdCounter = 16;
	}

	/**
	 * A null source is ignored entirely. For states other than 1, the fix always goes to the map
	 * and causes a repaint.
	 */
	public final void onFixUpdated(GpsSource source, LocationFix state) {
		if (source != null) {
			int code = source.getState();
			messageBar.updateFix(code, state);
			
			switch (code) {
			case 1:
				boolean updateMap = true;

				// while the hold counter runs down, map updates are skipped
				if (holdCounter > 0) {
					holdCounter--;
					updateMap = false;
				} else if (currentMap != null && !currentMap.isTracking() || menuBar.isOpen() || contextMenu.isOpen()) {
					if (holdCounter > -16) {
						holdCounter--;
					} else {
						contextMenu.setOpen(false);
						menuBar.setOpen(false);
						holdCounter = 0;
						if (currentMap.hasPosition()) {
							currentMap.setTracking(true);
						}
					}
				}
				
				// A skipped update still goes through while a map part is only partly loaded.
				if (!(updateMap || isPartialLoadOf(this))) {
					return;
				}
			}
			
			currentMap.onTrackEvent(source, state);
			repaint();
		}
	}

	public final int getId() {
		return 1;
	}

	public final int getLayerFlags() {
		return 0;
	}

	public final String toString() {
		return "GuiLayer";
	}

	public final void setZoomLevel(int scale) {
		currentMap.setZoom(scale);
	}

	public final void redrawMap() throws InterruptedException {
		currentMap.waitForCompletion();
		return;
	}

	public final void refreshMap() {
		currentMap.reset();
		return;
	}

	public final void setZoom(int value) {
		menuBar.setZoomIndex(value);
	}

	/**
	 * With the menu bar closed, the first hit wins, in this order: info bar, statistics panel,
	 * overlay button, context panel, status area, then the scale bar. The overlay button opens
	 * both menus and hides the statistics until the release.
	 */
	public final boolean isPointerPressed(int x, int y) {
		boolean ok = false;
		
		holdCounter = 0;

		if (!menuBar.isOpen()) {
			if (messageBar.handlePress(x, y)) {
				ok = true;
			} else if (statsPanel.contains(x, y)) {
				if (!statsPanel.isOpen()) {
					statsPanel.setOpen(true);
				} else {
					statsPanel.isOverNavBar(x, y);
				}
				
				ok = true;
			} else if (overlayPanel.contains(x, y)) {
				TouchFeedback.play();
				
				if (statsPanel.isOpen()) {
					statsPanel.setOpen(false);
					PageView.noop();
					resumeStatsPending = true;
					statisticIcon.clearFlag(2);
				}

				menuBar.setKeyboardMode(false);
				contextMenu.setOpen(true);
				menuBar.setOpen(true);
				suppressInput = true;

				ok = true;
			} else if (contextMenu.contains(x, y)) {
				if (!contextMenu.isOpen()) {
					TouchFeedback.play();
					contextMenu.setOpen(true);
					suppressInput = true;
				} else {
					contextMenu.handlePress(x, y);
				}
				
				ok = true;
			} else if (messageBar.hitsStatusArea(x, y)) {
				if (!contextMenu.isOpen()) {
					long currentTime = System.currentTimeMillis();
					// For example, taps at 1000 and 2200 ms are 1200 ms apart, which is under
					// 1500, so tracking turns back on. A slower tap shows the position info
					// instead.
					if (currentTime - lastTapTime < 1500) {
						currentMap.setTracking(true);
						lastTapTime = 0;
					} else {
						TouchFeedback.play();
						lastTapTime = currentTime;
						String satrow = null;
						Coordinate position = null;
						LocationFix fix;

						if ((fix = messageBar.getLastFix()) != null) {
							satrow = new StringBuffer().append("\nSatelliten ").append(fix.getFixQuality()).toString();
						}

						// The fix position is used only when there is no map or the map is
						// tracking. Otherwise the map location is looked up by PositionInfoTask.
						if (fix != null && (currentMap == null || currentMap.isTracking())
								&& (position = fix.getPosition()) != null) {
							Dialogs.showInfo("Positionsinfos:", new StringBuffer().append(position.toDetailedString()).append(satrow).toString());
						}

						if (currentMap != null && position == null) {
							if ((position = currentMap.getLocation()) != null) {
								if (satrow == null) {
									satrow = "";
								}

								TaskExecutor.execute(new PositionInfoTask(this, position, satrow));
							}
						}

						try {
							if (currentMap != null) {
								currentMap.setData(null);
							}
						} catch (Exception e) {
							Log.logException("Positionsinfos", e);
						}
					}
				}

				ok = true;
			} else {
				// A nonzero key from the scale bar zooms the same way as the zoom key commands.
				int key = scaleControl.hitTest(x, y);
				if (key != 0 && currentMap != null && currentMap.isVisible()) {
					TouchFeedback.play();
					new NamedTask(this, "Befehle/Tasten", key).start();
					ok = true;
				} else if (contextMenu.isOpen()) {
					contextMenu.setOpen(false);
				}
			}
		} else {
			// With the menu bar open, a press outside the context panel closes the panel and goes
			// to the bar. A press inside it either acts on the panel or opens it.
			if (!contextMenu.contains(x, y)) {
				contextMenu.setOpen(false);

				if (menuBar.handlePress(x, y)) {
					if (menuBar.isItemSelected()) {
						menuBar.setOpen(false);
					} else {
						awaitingTap = true;
						
					}
				}
			} else {
				TouchFeedback.play();
				if (contextMenu.isOpen()) {
					contextMenu.handlePress(x, y);
					menuBar.setOpen(false);
				} else {
					contextMenu.setOpen(true);
					suppressInput = true;
				}
			}

			ok = true;
		}
		
		// A press nothing took closes both menus and clears any message of type 1.
		if (!ok) {
			menuBar.setOpen(false);
			contextMenu.setOpen(false);
			
			if (messageBar.hasMessage(1)) {
				messageBar.showMessage(null, 1);
			}
		}
		
		repaint();
		
		return ok;
	}

	/**
	 * currentMap must be set here, because its location is read before anything else.
	 */
	public final boolean isPointerReleased(int x, int y) {
		boolean ok = false;
		
		stopRefreshTimer();
		messageBar.setPosition(currentMap.getLocation());

		// The release that belongs to a menu-opening press only clears the flag.
		if (!suppressInput) {
			if (contextMenu.isOpen()) {
				if (!contextMenu.handleRelease(x, y)) {
					contextMenu.setOpen(false);
				} else {
					contextMenu.setOpen(true);
				}

				ok = true;
			} else {
				if (statsPanel.isOpen()) {
					if (statsPanel.handleRelease(x, y)) {
						ok = true;
					}
				} else if (menuBar.isOpen()) {
					if (awaitingTap) {
						awaitingTap = false;
						// A release with a MathUtil.squaredDistance below 36 from the press start
						// counts as a tap and closes the bar. A larger movement goes to the bar as
						// a release.
						if (36 > MathUtil.squaredDistance(x, y, canvas.startX, canvas.startY)) {
							menuBar.setOpen(false);
						} else {
							menuBar.handleRelease(x, y);
						}
					} else if (menuBar.handleRelease(x, y)) {
						menuBar.setOpen(false);
					}

					ok = true;
				}
			}

			if (resumeStatsPending && !menuBar.isOpen()) {
				statsPanel.setOpen(true);
				statsPanel.resume();
				resumeStatsPending = false;
				statisticIcon.setFlag(2);
			}
			
			repaint();
		} else {
			suppressInput = false;
		}
		
		return ok;
	}

	public final boolean isPointerDragged(int x, int y) {
		// A drag counts only once MathUtil.squaredDistance from the press start is above 2500. It
		// returns true only when the statistics panel handles the drag, or when the context panel
		// is open and the pointer is inside it.
		boolean changed = 2500 < MathUtil.squaredDistance(canvas.startX, canvas.startY, x, y);
		boolean showingStats = statsPanel.isOpen();

		if (changed && !showingStats && !menuBar.handleDrag(x, y)) {
			if (!menuBar.pinned) {
				menuBar.setOpen(false);
			}

			awaitingTap = false;
			
		} else if (showingStats) {
			if (statsPanel.contains(x, y)) {
				statsPanel.handleDrag(x, y);
				return true;
			}
		} else if (contextMenu.isOpen()) {
			if (!contextMenu.contains(x, y)) {
				return false;
			} else {
				return true;
			}
		}

		return false;
	}

	/**
	 * Paint order puts later widgets on top. When the statistics panel is open, the overlay button
	 * and scale bar are drawn again above it. Any Throwable is logged so that a failure does not
	 * escape paint.
	 */
	public final void paint(Graphics g) {
		try {
			boolean inBox = menuBar.isOpen();
			boolean showMap = !inBox && !menuBar.pinned && !statsPanel.isOpen();

			if (currentMap != null && currentMap.getPosition() != null && showMap) {
				scaleControl.paintFocus(g);
			}

			if (showMap) {
				overlayPanel.paint(g);
			}

			if (!contextMenu.paint(g)) {
				messageBar.paint(g);
			}

			if (inBox) {
				menuBar.paint(g);
			}
			
			if (statsPanel.isOpen()) {
				statsPanel.paint(g);
				overlayPanel.paint(g);
				scaleControl.paintFocus(g);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			Log.logException("0061 Map paint failed!", e);
		}
	}

	public final boolean isKeyDown(int code) {
		boolean ok = false;
		
		// A code that the key mapping maps to nonzero is taken before any other handling, and it
		// does not reset holdCounter.
		if (keyAssignment != null && keyAssignment.map(code) != 0) {
			return true;
		}

		holdCounter = 0;

		int key = getGameAction(code);
		
		if (menuBar.isOpen()) {
			int item;
			if ((item = menuBar.handleKey(key, code)) >= 0) {
				menuBar.setOpen(false);
			}

			ok = true;
			messageBar.showMessage(null, 1);
		} else if (key == 8) {
			if (!currentMap.isSaving() && !currentMap.isNavigating()) {
				if (DeviceInfo.isVendor(5)) {
					menuBar.setOpen(true);
					menuBar.setKeyboardMode(true);
				} else if (messageBar.hasMessage(1)) {
					messageBar.showMessage(null, 1);
				} else {
					messageBar.showMessage(currentMap.getLocation().toString(), 1);
				}

				startRefreshTimer(1000, 750);
				ok = true;
			}
		} else if (code == Navigator.menuKey || code == Navigator.altMenuKey) {
			if (statsPanel.isOpen()) {
				statsPanel.setOpen(false);
				PageView.noop();
				resumeStatsPending = true;
				statisticIcon.clearFlag(2);
			}

			menuBar.setOpen(true);
			if (DeviceInfo.isVendor(5)) {
				menuBar.selectFirst();
			} else {
				menuBar.setKeyboardMode(true);
			}

			messageBar.showMessage(null, 1);
			ok = true;
		}

		if (!ok) {
			messageBar.showMessage(null, 1);
		} else {
			repaint();
		}

		return ok;
	}

	/**
	 * Repeats are consumed only while the menu bar is open.
	 */
	public final boolean keyRepeated(int code) {
		return menuBar.isOpen();
	}

	public final boolean isKeyPressed(int code) {
		// Like a pointer release, a key press stops the refresh task and shows the map location.
		stopRefreshTimer();
		messageBar.setPosition(currentMap.getLocation());

		return menuBar.isOpen();
	}

	public final int getScale() {
		// Without a map, the scale is 1.
		if (currentMap != null) {
			return currentMap.getZoomLevel();
		} else {
			return 1;
		}
	}

	public final void setMode(int scale) {
		try {
			// A null descriptor updates only the scale. A failure is logged, and the layer
			// repaints anyway.
			scaleControl.update(null, scale);
		} catch (Exception e) {
			Log.logException("setScale", e);
		}

		repaint();
	}

	public final int getLayerType() {
		return 2;
	}

	/**
	 * Non-null while a load's ConnectionWatchdog is running, which stops onProgress from starting
	 * a second one.
	 */
	private Thread mapLoadThread;
	private boolean loadingMapPart;
	private boolean partialLoadProgress;

	/**
	 * Static accessor that onFixUpdated uses to let fixes through during a partial load.
	 */
	static boolean isPartialLoadOf(MapGuiLayer layer) {
		return layer.partialLoadProgress;
	}

	/**
	 * Ends a map part load: the message goes and the next load starts a new ConnectionWatchdog.
	 */
	static void finishMapLoad(MapGuiLayer layer) {
		layer.loadingMapPart = false;
		layer.mapLoadThread = null;
		layer.messageBar.showMessage(null, 1);
		layer.repaint();
	}

}
