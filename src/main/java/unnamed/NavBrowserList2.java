/*
 * Abstract map list screen. When populate rebuilds with no atlas group set, row 0 is a reload row
 * and each row i after it shows entries[i - 1]; the entries are first loaded from MapAtlas at
 * construction. commandAction turns select or enter into a reload, a background map open through
 * the subclass's isSelectable, or a SelectMapTask for type-2 entries, and back calls onBack.
 * Static package helpers let tasks read and replace the entries, repopulate the list and refresh
 * the icons.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import fendelor.apps.navBrowser.NavBrowser;

public abstract class NavBrowserList2 extends List implements CommandListener {

	/**
	 * Read by refresh(): when set, the next refresh clears it and reloads instead of only
	 * repopulating.
	 */
	public static boolean refreshPending;
	
	private static Command backCommand = new Command("Zurück", 2, 2);
	private static Command selectCommand = new Command("Auswahl", 4, 1);
	private static Command enterCommand = new Command("Enter", 8, 99);

	/**
	 * Index of the reload row, or -1 until populate first appends it.
	 */
	private int selectedIndexMark = -1;

	private MapDescriptorBase[] entries = null;
	public FixListener loader = null;
	private boolean loading = false;

	private MapAtlas entryStore = null;

	public NavBrowserList2(NavBrowser navBrowser) {
		super("Karten", List.IMPLICIT);
		try {
			// A failed load is swallowed, leaving entries null, so populate shows only the reload
			// row.
			entries = MapAtlas.loadAll(3, new StringBuffer());
		} catch (Exception e) {
		}
		addCommand(backCommand);
		addCommand(enterCommand);
		setSelectCommand(selectCommand);
		setCommandListener(this);
		loader = new ThrottledListener(new DispatchListener(this), 2000);
	}
	
	public void commandAction(Command cmd, Displayable dsplb) {
		int selectedIndex = getSelectedIndex();
		MapDescriptorBase entry = null;
		// Entries are offset by one because of the reload row; row 0, or no selection (-1), leaves
		// entry null.
		if (selectedIndex > 0) {
			entry = entries[selectedIndex - 1];
		}
		boolean isDefaultAction = false;
		if (cmd == selectCommand) {
			isDefaultAction = true;
		}
		// Enter counts as select only for type-1 entries; for type-2 entries it starts a
		// SelectMapTask further down.
		if (entry != null && entry.type == 1) {
			if (cmd == enterCommand) {
				isDefaultAction = true;
			}
		}
		if (isDefaultAction) {
			// While showLoading's placeholder is shown, select and type-1 enter commands are
			// ignored.
			if (loading) {
				return;
			}

			// reload maplist
			if (selectedIndex == selectedIndexMark) {
				openRefresh();
				return;
			}

			// Rows at or before the reload row carry no map to open.
			if (selectedIndex <= selectedIndexMark) {
				return;
			}

			// load selected map
			final MapDescriptorBase chosen = entries[(selectedIndex - 1)];
			// As OpenMapTask does for MapListScreen: the subclass's opener runs in the background,
			// and the list is left once the map is open.
			new BackgroundTask("Karten konnte nicht ge\u00f6ffnet werden") {
				private boolean opened;
				public void execute() { opened = isSelectable(chosen); }
				public void finish() { super.finish(); if (opened) onBack(); }
			}.start();
			return;
		}
		if (cmd == enterCommand && entry != null && entry.type == 2) {
			new SelectMapTask(this, entry).start();
			return;
		}
		if (cmd == backCommand) {
			onBack();
		}
	}

	public abstract void onBack();

	public final void showLoading() {
		deleteAll();
		append("Warten...", IconLoader.loadIcon(("hourglass.png")));
		// populate(false) resets loading and shows the list, so loading is set true only after it
		// returns.
		populate(false);
		loading = true;
	}

	public abstract boolean isSelectable(MapDescriptorBase entry);

	public abstract MapDescriptorBase getSelectedEntry();

	public abstract void setLoader(FixListener loader);

	private void populate(boolean refresh) {
		loading = false;
		if (refresh) {
			deleteAll();
			boolean selected;
			// Entries are listed only when no atlas group has been set; otherwise the list stays
			// empty after deleteAll.
			if (entryStore == null) {
				selectedIndexMark = append("Neu Laden",
						IconLoader.loadIcon(("reload.png")));

				MapDescriptorBase[] items = entries;
				if (items != null) {
					// Only the listed entries stay, so row i still shows entries[i - 1].
					Vector listed = new Vector();
					for (int i = 0; i < items.length; i++) {
						MapDescriptorBase item;
						if ((item = items[i]) == null) {
							continue;
						}
						listed.addElement(item);
						// Each row's icon shows whether that item equals the subclass's currently
						// selected entry.
						selected = item.equals(getSelectedEntry());
						append(item.nickName,
								IconLoader.loadMapImage(false, selected));
					}
					// Dropping nulls keeps the rows aligned: entries [a, null, b] become [a, b],
					// shown in rows 1 and 2.
					entries = MapDescriptorBase.toArray(listed);
				}
			}
		}
		// Makes the list current whether or not it was rebuilt.
		DisplayManager.getDisplayCanvas().setScreen(this);
	}

	static void populate(NavBrowserList2 list, boolean refresh) {
		list.populate(refresh);
	}

	static MapDescriptorBase[] getEntries(NavBrowserList2 list) {
		return list.entries;
	}

	static void setMapGroup(NavBrowserList2 list, MapDescriptorBase[] entries) {
		list.entries = entries;
	}

	static void setMapGroup(NavBrowserList2 list, MapAtlas group) {
		list.entryStore = group;
	}

	/**
	 * Refreshes the row icons for the position (null: no position) on the UI thread.
	 */
	static void setLocation(NavBrowserList2 list, Coordinate position) {
		GuiMaster.runOnUiThread(new RefreshEntriesTask(list, position));
	}

	private void openRefresh() {
		new ReloadTask(this).start();
	}

	public final void refresh() {
		// A pending flag turns this refresh into a full reload; otherwise the rows are rebuilt
		// from the current entries. Either way the loader is then handed to the subclass.
		if (refreshPending) {
			refreshPending = false;
			openRefresh();
		} else {
			populate(true);
		}
		setLoader(loader);
	}
}
