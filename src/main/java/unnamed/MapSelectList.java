package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * List for choosing one of the maps that match a position (a Coordinate2), the counterpart of
 * MapSelectionList. show() preselects the given map; a single matching map
 * is chosen at once. The choice reaches onMapSelected on the executor thread (see SelectionTask);
 * "Zurück" or no matching map passes null.
 */
public abstract class MapSelectList extends List implements CommandListener {
	private static final Command backCommand = GuiMaster.backCommand;
	private static final Command selectCommand = new Command("Auswahl", Command.OK, 2);

	private MapDescriptorBase[] maps;
	private final MapDescriptorBase selected;

	public abstract void onMapSelected(MapDescriptorBase map);

	public MapSelectList(Coordinate2 position, MapDescriptorBase selected) {
		super("Karte auswählen", List.IMPLICIT);
		addCommand(backCommand);
		addCommand(selectCommand);
		setCommandListener(this);
		this.selected = selected;

		MapDescriptorBase[] all = MapAtlas.loadAll(3, (StringBuffer) null);
		maps = (all == null || position == null) ? all : MapAtlas.filterByLocation(all,
				new Coordinate(position.getLatitude(), position.getLongitude(), position.getAltitude()));
	}

	/**
	 * Shows the matching maps. A single one is chosen at once without showing anything.
	 */
	public final void show() {
		deleteAll();
		if (maps == null || maps.length == 0) {
			maps = null;
			append("Keine Karten vorhanden", null);
			GuiMaster.getDisplayHolder().show(this);
		} else if (maps.length == 1) {
			select(0);
		} else {
			int selectedIndex = -1;
			for (int i = 0; i < maps.length; i++) {
				boolean isDefault = maps[i].equals(selected);
				append(maps[i].nickName, IconLoader.loadMapImage(false, true, isDefault));
				if (isDefault) {
					selectedIndex = i;
				}
			}
			if (selectedIndex >= 0) {
				setSelectedIndex(selectedIndex, true);
			}
			GuiMaster.getDisplayHolder().show(this);
		}
	}

	private void select(int index) {
		MapDescriptorBase map = (maps != null && index >= 0 && index < maps.length) ? maps[index] : null;
		TaskExecutor.execute(new SelectionTask(this, this, index, map));
	}

	public void commandAction(Command c, Displayable d) {
		// OK and the implicit select command (type SCREEN) choose the marked map; anything else
		// passes null.
		if (c.getCommandType() == Command.OK || c.getCommandType() == Command.SCREEN) {
			select(getSelectedIndex());
		} else {
			select(-1);
		}
	}
}
