/*
 * Lists the loaded maps, flat or grouped, and turns menu commands into background tasks that load,
 * open, delete, preload or close maps. The map array comes from MapAtlas.loadAll, either directly
 * or through the load and delete tasks. rebuildList turns that array into rows and records in
 * rowMaps which map each row shows, and commands read the selected row back through rowMaps. Group
 * membership is a table from map name to group name, parsed from and written back to the
 * "maps_group" property. Commands are ignored while the busy flag set by showWaiting is up, until
 * the next rebuildList clears it.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Ticker;

/**
 * Maps list.
 */
public abstract class MapListScreen extends CommandList implements CommandListener
{
	/**
	 * When true, the next onResume clears it and starts a load with the waiting row instead of
	 * only rebuilding the rows.
	 */
	public static boolean reloadPending = false;

	private static final Command backCommand = GuiMaster.backCommand;

	private static final Command selectCommand = new Command("Auswahl", Command.OK, 2);

	private static final Command loadCommand = new Command("Karten laden", Command.SCREEN, 3);

	private static final Command loadNetCommand = new Command("Netz-Karten laden", Command.SCREEN, 4);

	private static final Command deleteCommand = new Command("Karte löschen", Command.ITEM, 5);

	private static final Command addToGroupCommand = new Command("Zu Gruppe hinzufügen", Command.ITEM, 9);

	private static final Command removeFromGroupCommand = new Command("Von Gruppe entfernen", Command.ITEM, 10);

	/**
	 * Removes a group.
	 */
	private static final Command removeGroupCommand = new Command("Gruppe entfernen", Command.ITEM, 8);

	private static final Command preloadCommand = new Command("Karte vorladen", Command.ITEM, 6);

	private static final Command closeCommand = new Command("Karte schließen", Command.SCREEN, 7);
	
	/**
	 * Undo previous grouping.
	 */
	private static final Command removeAllGroupsCommand = new Command("Alle Gruppen entfernen", Command.SCREEN, 11);

	/**
	 * Contains group specific commands
	 */
	private Command groupMenuCommands[] = { removeGroupCommand };

	/**
	 * Contains map specific commands
	 */
	private Command mapMenuCommands[] = { deleteCommand, addToGroupCommand, removeFromGroupCommand };
	
	/**
	 * Contains map specific commands including preloading
	 */
	private Command preloadMenuCommands[] = { deleteCommand, addToGroupCommand, removeFromGroupCommand, preloadCommand };

	/**
	 * Map commands refuse rows at or below this index; with -1, only the no-selection index is
	 * refused.
	 */
	private int currentMapIndex = -1;

	/**
	 * The map shown in each list row, null for group header rows; filled by rebuildList.
	 */
	private MapDescriptorBase rowMaps[] = new MapDescriptorBase[0];

	/**
	 * The maps shown in the list.
	 */
	private MapDescriptorBase maps[];

	private NavContext controller;

	protected FixListener refreshTimer;

	/**
	 * Set by showWaiting after its rebuild and cleared by every rebuildList; commandAction does
	 * nothing while it is set.
	 */
	private boolean busy;

	/**
	 * Cleared on each resume; read through isRefreshNeeded and set through markRefreshNeeded.
	 */
	private boolean needsRefresh;

	private MapListScreen self = this;

	/**
	 * Location used by RefreshMapListTask to mark rows active and by LoadMapTask for selectMapAt;
	 * when null, no row is active.
	 */
	public Coordinate filter;

	/**
	 * Map display name to group name. Keys are the names shown in rows, so "Österreich" is stored
	 * with its "/Südtirol" suffix; created by the first parseGroups.
	 */
	private Hashtable groups;

	/**
	 * Copied from the progress result when a load finishes; when true, the load's error is shown.
	 */
	public boolean loadFailed = false;

	private MapGroupForm groupPicker;
	
	
	public MapListScreen(NavContext controller, Coordinate filter)
	{
		super("Karten", Choice.IMPLICIT);

		this.controller = controller;
		this.filter = filter;

		addCommand(backCommand);
		addCommand(loadCommand);

		this.controller.getAppId();
		addCommand(loadNetCommand);

		// Flat screens get delete in the screen menu. IntRange screens get it per row through the
		// item command arrays, plus a remove-all-groups command.
		if (!(this instanceof IntRange))
		{
			addCommand(deleteCommand);
		}

		addCommand(selectCommand);
		
		if (this instanceof IntRange)
		{
			addCommand(removeAllGroupsCommand);
		}
		
		addCommand(closeCommand);

		setSelectCommand(selectCommand);

		setCommandListener(this);

		// The refresh listener wraps this screen and is handed to showScreen on every resume.
		this.refreshTimer = new LocationThrottle(new OwnerResponseHandler(this), 2000);
	}

	/**
	 * Sets the location used to filter the maps.
	 * @param location
	 */
	public final void setFilter(Coordinate location)
	{
		filter = location;
	}
	/**
	 * Refresh master map list.
	 * @param reloadGroups If false no groups are reloaded.
	 * @param reopenOnError passed on to the load task
	 */
	public final void refreshMaps(boolean reloadGroups, boolean reopenOnError)
	{
		// Saved groups are merged in first. Then the stored maps checksum is compared with the
		// current one, and a change is stored at once.
		PropertyManager pm = PropertyManager.getInstance();
		
		pm.defineProperty("maps_group", "", new PropertyInfo(16, 1, 3));
		parseGroups(pm.getProperty("maps_group"));

		pm.defineProperty("maps_hash", "0", new PropertyInfo(16, 3, 3));
		int lastHash = pm.getPropertyInt2("maps_hash");
		int currentHash = MapAtlas.mapsChecksum();

		if (lastHash != currentHash)
		{
			pm.setProperty("maps_hash", "" + currentHash);

			// A changed checksum without reloadGroups starts a waiting load here, and the maps are
			// still read synchronously below.
			if (!reloadGroups)
			{
				startLoad(false, true, reopenOnError, false);
			}
		}

		if (reloadGroups)
		{
			// reloadGroups always starts a progress load that reloads groups too, whether or not
			// the checksum changed.
			startLoad(true, false, reopenOnError, false);
		}
		else
		{
			this.maps = MapAtlas.loadAll(3, null);
		}
	}

	/**
	 * Inverts the table to group name and its map names, then writes "group,map,map;" records. For
	 * example, {A→G, B→G} becomes "G,A,B;", in Hashtable enumeration order. Any exception is
	 * dropped.
	 */
	private void saveGroups()
	{
		try
		{
			Hashtable table = new Hashtable();

			Enumeration e = groups.keys();

			while (e.hasMoreElements())
			{
				Object key = e.nextElement();
				Object value = groups.get(key);

				Object text = table.get(value);

				if (text == null)
				{
					// The first map of a group starts its buffer; later maps append, and every
					// name is followed by a comma.
					StringBuffer sb = new StringBuffer(key.toString());

					sb.append(',');

					table.put(value, sb);
				}
				else
				{
					StringBuffer sb = (StringBuffer) text;

					sb.append(key.toString());
					sb.append(',');
				}
			}

			Enumeration groupNames = table.keys();

			StringBuffer sb = new StringBuffer();

			while (groupNames.hasMoreElements())
			{
				Object groupName = groupNames.nextElement();
				Object mapNames = table.get(groupName);

				sb.append(groupName.toString());
				sb.append(',');
				sb.append(mapNames.toString());
				// Turns the comma after the group's last map into the record separator, so
				// "G,A,B," ends as "G,A,B;".
				sb.setCharAt(sb.length() - 1, ';');
			}

			String str = sb.toString();

			PropertyManager.getInstance().setProperty("maps_group", str);
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * Merges the records of value into the table without replacing a map that already has a group,
	 * so the first group seen wins. The merged table is then saved back.
	 */
	private Hashtable parseGroups(String value)
	{
		if (groups == null)
		{
			groups = new Hashtable();
		}

		Tokenizer tk = new Tokenizer(value, ";");

		while (tk.hasMoreTokens())
		{
			String group = tk.nextToken();

			Tokenizer tk2 = new Tokenizer(group, ",");

			String groupName = null;

			while (tk2.hasMoreTokens())
			{
				String token = tk2.nextToken();

				// The first token of each ';' record is the group name; the rest are map names.
				if (groupName == null)
				{
					groupName = token;
				}
				else
				{
					//"Österreich" ist ein Spezialfall
					if (token.equalsIgnoreCase("Österreich"))
					{
						// Matches the display name rebuildList gives this map, which is the key
						// rows are looked up by.
						token = token + "/Südtirol"; 
					}
					
					if (!groups.containsKey(token))
					{
						groups.put(token, groupName);
					}
				}
			}
		}
		
		saveGroups();
		
		return groups;
	}

	/**
	 * Distinct group names, in table enumeration order, for the group picker.
	 */
	private Route2 getGroupValues()
	{
		Route2 values = new Route2();

		Enumeration e = groups.elements();

		while (e.hasMoreElements())
		{
			Object token = e.nextElement();

			if (!values.contains(token))
			{
				values.add(token);
			}
		}

		return values;
	}

	public void commandAction(Command command, Displayable disp)
	{
		int index = getSelectedIndex();

		// While the waiting row is up, the rows do not match rowMaps, so every command is dropped.
		if (busy) return;

		if (command == removeGroupCommand)
		{
			// A header row's text is the group name; each map assigned to it loses its mapping.
			String groupName = getString(index);

			Enumeration e = groups.keys();
			
			while (e.hasMoreElements())
			{
				Object key = e.nextElement();
				
				if (groupName == ((String)groups.get(key)))
				{
					groups.remove(key);
					// Restarts the enumeration after each removal so it walks the current keys.
					e = groups.keys();
				}
			}
			
			saveGroups();

			rebuildList(true);
		}
		else if (command == addToGroupCommand)
		{
			// The row index is kept so onAddGroup can read that row's name later.
			groupPicker = new GroupAddHandler(this, getGroupValues(), index);
			
			GuiMaster.getDisplayHolder().showScreen(groupPicker);
		}
		else if (command == removeFromGroupCommand)
		{
			// On grouped rows, a map row's text is its table key, so the row text removes the
			// mapping directly.
			String mapName = getString(index);

			groups.remove(mapName);
			saveGroups();

			rebuildList(true);
		}
		else if (command == backCommand)
		{
			goBack();
		}
		else if (command == loadNetCommand)
		{
			// With no map directories there is nothing to delete. The question is skipped and the
			// listener runs as if No were chosen, which loads without cleaning.
			boolean mapsExist = MapPreloader.findMapDirectories() != null;
			CommandListener forward = new DeleteUnusedListener(this);
			if (!mapsExist)
			{
				forward.commandAction(Dialogs.noCommand, null);
			} else
			{
				Dialogs.showYesNo("Frage", "Nicht verwendete online Karten jetzt löschen, " + "(Hinweis: das kann etwas dauern)?", forward);
			}
		}
		else if (command == loadCommand)
		{
			startLoad(false, true, true, false);
		}
		else if (command == removeAllGroupsCommand)
		{
			groups.clear();
			saveGroups();
			rebuildList(true);
		}
		else if (command == closeCommand)
		{
			// The waiting row goes up before the task starts, so repeat commands are dropped until
			// a rebuild.
			showWaiting();
			TaskExecutor.execute(new CloseMapTask(this));
		}
		else
		{
			// Taken once into a local, so the checks and the read below use the same array.
			MapDescriptorBase rows[] = rowMaps;

			// Ignores out-of-range indexes, the no-selection index -1 and header rows, which are
			// null. For example, index 3 with rows of length 2 returns.
			if (rows.length <= index || index <= currentMapIndex || rows[index] == null)
			{
				return;
			}

			MapDescriptorBase map = rows[index];

			if (command == deleteCommand)
			{
				// The map in use is deleted only when the subclass allows it.
				if (map.equals(getCurrentMap()) && !canDeleteCurrent())
				{
					Dialogs.showInfo("Info", "Die aktuell verwendete Karte kann nicht gelöscht werden!");
				}
				else
				{
					// Leaves the list first; the task's finish only reports errors.
					goBack();
					TaskExecutor.execute(new DeleteMapTask(this, map));
				}
			}
			else if (command == preloadCommand)
			{
				if (map instanceof MapAtlas)
				{
					MapAtlas mapAtlas = (MapAtlas) map;
					
					MapAtlas desc = mapAtlas;
					String nickName = mapAtlas.nickName;
					
					if ("Deutschland".equals(nickName))
					{
						// Top50 darf nicht vorgeladen werden
						Dialogs.showInfo("Info", "Top50 Karten unterstützten das Vorladen nicht.");
						
					}
					else if ((desc.type & 0x10) != 0)
					{
						// Vorladen geht bei 3D Karten nicht
						Dialogs.showInfo("Info", "3D Karten unterstützten das Vorladen nicht.");
					}
					else
					{
						// Vorladen nur bei "Open"-Karten oder mit Vollversion
						if (!nickName.startsWith("Open") && !App.enabled)
						{
							Dialogs.showInfo("Info",
									"Diese Funktion benötigt die ape@map Offline- bzw. Vollversion (mehr dazu unter www.mapvendor.example).");
						}
						else
						{
							// Preloading opens the map in the background; the task's finish calls
							// onMapOpened.
							TaskExecutor.execute(new OpenMapTask(this, map));
						}
					}
				}
			}
			else
			{
				// Any other command, select included, loads the chosen map; the waiting row stays
				// until LoadMapTask's finish.
				showWaiting();
				TaskExecutor.execute(new LoadMapTask(this, map));
			}
		}
	}

	/**
	 * Replaces all rows with one "Warten..." row. rebuildList(false) only shows the screen and
	 * clears busy, so busy is set after it.
	 */
	private void showWaiting()
	{
		deleteAll();

		Image icon = IconLoader.loadIcon("hourglass.png");

		append("Warten...", icon);

		rebuildList(false);

		busy = true;
	}

	/**
	 * With async true, rebuilds every row from maps and fills rowMaps; in both cases it clears
	 * busy and shows this screen. It is synchronized on the screen, so two rebuilds run one after
	 * the other.
	 */
	private synchronized void rebuildList(boolean async)
	{
		busy = false;

		if (async)
		{
			deleteAll();

			MapDescriptorBase maps[] = this.maps;

			// Grouped screens can put a header row before each map, so there are at most two rows
			// per map. For example, 3 maps need up to 6 entries, and unused ones stay null.
			MapDescriptorBase rows[] = new MapDescriptorBase[maps != null ? maps.length * 2 : 0];

			MapListScreen self = this.self;

			if (maps != null)
			{
				boolean rewriteItem = self instanceof IntRange;

				for (int i = 0; i < maps.length; i++)
				{
					MapDescriptorBase map = maps[i];
					
					if (map == null)
						continue;

					map.equals(getCurrentMap());

					String nickName = map.nickName;
					
					String suffix = "";
					
					// Online maps are tagged: grouped screens append " / Online Karte" or " /
					// Online 3D Karte", while flat screens prefix "net.", as in
					// "net.Österreich/Südtirol".
					if ((map.type & 8) != 0) 
					{
						if (map.nickName.equalsIgnoreCase("Österreich")) 
						{
							nickName = map.nickName + "/Südtirol";
						}
						
						if (rewriteItem) 
						{
							suffix = " / Online Karte";
						}
						else 
						{
							suffix = "net.";
						}
						
					} 
					else if ((map.type & 0x10) != 0) 
					{
						if (rewriteItem) 
						{
							suffix = " / Online 3D Karte";
						}
						else 
						{
							suffix = "net.";
						}
						
					}
					
					boolean preloadApplicable = false;
					// Preload is offered only on pointer devices. Without a full license, it is
					// offered only for names starting with "Open" or for maps with type bit 4.
					if (GuiMaster.hasPointerEvents) {
						// license check 
						if (!LicenseManager.getInstance().hasFullLicense()) {
							preloadApplicable = map.nickName.startsWith("Open") || (map.type & 4) != 0;
						}
						else {
							preloadApplicable = true;
						}
					}

					if (rewriteItem)
					{
						String line = map.getDescription();
						
						String size = "Größe weltweit";
						
						if (line != null)
						{
							size = "Größe " + line;
						}
						MenuItem2 item = null;
						
						String strGroup = null;
						// Each map with a group adds a header row with the group name just before
						// its own row; that header keeps a null entry in rows.
						if ((groups != null) && ((strGroup = (String) groups.get(nickName)) != null))
						{
							item = new MenuItem2(strGroup, IconLoader.loadMapImage(true, false, false));

							item.commands = groupMenuCommands;

							addItem(item);
						}

						line = size + suffix;
						
						item = new MenuItem2(nickName, IconLoader.loadMapImage(false, false, false), line);
						item.commands = (preloadApplicable ? preloadMenuCommands : mapMenuCommands);

						// Recorded at size() before addItem, so the rowMaps index equals the new
						// row's position.
						rows[size()] = map;
						addItem(item);
					}
					else
					{
						rows[size()] = map;
						append(suffix + nickName, IconLoader.loadMapImage(false, false, false));
					}
				}
			}

			rowMaps = rows;

			// Selects the first row only when there are more than two rows.
			if (size() > 2)
			{
				setSelectedIndex(0, true);
			}
		}
		
		GuiMaster.getDisplayHolder().showScreen(this);
	}

	private void startLoad(boolean reloadList, boolean showWaiting, boolean reopenOnError, boolean deleteUnused)
	{
		// The waiting row and ticker are used with showWaiting, the global progress display
		// otherwise. LoadMapsTask gets showWaiting as showTicker, so its finish removes the
		// matching one.
		if (showWaiting)
		{
			showWaiting();

			Ticker ticker = new Ticker("Lade Karten");

			setTicker(ticker);
		}
		else
		{
			GuiMaster.showProgress(true);
			GuiMaster.setProgressText("Lade Karten");
		}
		
		BackgroundTask2 task = new LoadMapsTask(this, reloadList, deleteUnused, showWaiting, reopenOnError);
		
		TaskExecutor.execute(task);
	}

	public final void onResume()
	{
		// A pending reload replaces the plain rebuild. In both cases, the refresh flag is then
		// cleared and the refresh listener handed to showScreen.
		if (reloadPending)
		{
			reloadPending = false;
			
			startLoad(false, true, true, false);
		}
		else
		{
			rebuildList(true);
		}
		
		needsRefresh = false;
		
		showScreen(refreshTimer);
	}

	public final void refreshFilteredList()
	{
		boolean filterByGroup = self instanceof IntRange;

		// On the UI thread, where the commands and load tasks change the rows, so the update never
		// meets a list that is being emptied.
		GuiMaster.runOnUiThread(new RefreshMapListTask(this, filterByGroup));
	}
	
	public abstract void goBack();
	
	public abstract void openMap(MapDescriptorBase map);

	public abstract void onMapClosed();

	/**
	 * Asked before deleting the map equal to getCurrentMap.
	 */
	public abstract boolean canDeleteCurrent();

	public abstract MapDescriptorBase getCurrentMap();

	public abstract void showScreen(FixListener listener);
	
	public abstract void onMapOpened();

	static MapListScreen getSelf(MapListScreen owner)
	{
		return owner.self;
	}

	static void putGroup(MapListScreen owner, String groupName, String mapName)
	{
		owner.groups.put(mapName, groupName);
		owner.saveGroups();
	}

	static void reloadList(MapListScreen owner, boolean async)
	{
		// Always rebuilds every row, whatever async is.
		owner.rebuildList(true);
	}

	static void loadMapsAll(MapListScreen owner, boolean reloadList, boolean showWaiting, boolean reopenOnError, boolean deleteUnused)
	{
		// Always reloads groups with the waiting row and rebuilds afterwards; only deleteUnused is
		// passed through.
		owner.startLoad(true, true, true, deleteUnused);
	}

	static MapDescriptorBase[] setMaps(MapListScreen owner, MapDescriptorBase maps[])
	{
		owner.maps = maps;
		return maps;
	}

	static Hashtable parseGroupsFor(MapListScreen owner, String value)
	{
		return owner.parseGroups(value);
	}

	static MapDescriptorBase[] getMaps(MapListScreen owner)
	{
		return owner.maps;
	}

	static MapDescriptorBase[] getRowMaps(MapListScreen owner)
	{
		return owner.rowMaps;
	}

	/**
	 * Opens the newly loaded instance of the current map again.
	 */
	static void reopenCurrent(MapListScreen owner, MapDescriptorBase maps[])
	{
		// Finds the first loaded map with the current map's nickname. When found, the controller
		// is refreshed and the map opened. Open errors are only logged, so the calling task's own
		// work goes on.
		MapDescriptorBase current = owner.getCurrentMap();

		if (current != null)
		{
			String nickName = current.nickName;

			MapDescriptorBase found = null;

			for (int i = 0; i < maps.length; i++)
			{
				if (maps[i].nickName.equals(nickName))
				{
					found = maps[i];
					break;
				}
			}

			if (found != null)
			{
				if (owner.controller != null)
				{
					owner.controller.refresh();
				}

				try
				{
					owner.openMap(found);
				}
				catch (Exception e)
				{
					Log.logError("requestReOpenMapsToEnsureThatNewInstanceIsOpened - " + e);
				}
			}
		}
	}

	static String getGroupOf(MapListScreen owner, String mapName)
	{
		// Null when the name has no group.
		return (String) owner.groups.get(mapName);
	}

	static boolean isRefreshNeeded(MapListScreen owner)
	{
		return owner.needsRefresh;
	}

	static boolean markRefreshNeeded(MapListScreen owner, boolean value)
	{
		owner.needsRefresh = true;
		return true;
	}
}
