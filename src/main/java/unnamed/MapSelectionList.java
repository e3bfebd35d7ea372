/*
 * One of the three load methods fills the candidate maps, and refreshList must run after it to
 * show them. Each load method stores the preferred map and a reference location, filters the
 * atlas's map list, and leaves the result in routes. The reference location is the given point, or
 * the route's first point, or null for an empty route. If the preferred map is among the
 * candidates and either is not an atlas or has a covering index below 2 for the location, the list
 * shrinks to that map alone. A single candidate goes straight to onSelected without showing the
 * screen.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/// List for choosing a map; the choice is passed to onSelected.
public abstract class MapSelectionList extends List implements CommandListener {
    private static final Command backCommand = GuiMaster.backCommand;
    private static final Command selectCommand = new Command("Auswahl", Command.OK, 2);
    /**
     * Reference point that refreshList passes to indexOfCovering when deciding whether the
     * preferred map alone is enough.
     */
    private Coordinate location;
    private MapDescriptorBase[] routes;
    private MapDescriptorBase selectedMap;

    public abstract void onSelected(MapDescriptorBase combination);

    public MapSelectionList() {
        super("Karte auswählen", List.IMPLICIT);
        super.addCommand(backCommand);
        super.addCommand(selectCommand);
        super.setCommandListener(this);
    }

    public final void loadRoutes(Coordinate nearLocation, MapDescriptorBase selected) {
        selectedMap = selected;
        location = nearLocation;
        routes = MapAtlas.filterByLocation(
                MapAtlas.loadAll(3, (StringBuffer) null), nearLocation);
    }

    public final void loadRoutesFrom(Route2 ptl, MapDescriptorBase selected) {
        selectedMap = selected;
        location = (ptl.size > 0) ? (Coordinate) ptl.get(0) : null;
        routes = MapAtlas.selectForRoute(MapAtlas.loadAll(3, (StringBuffer) null), ptl);
    }

    public final void loadAllRoutes(Route2 ptl, MapDescriptorBase selected) {
        selectedMap = selected;
        location = (ptl.size > 0) ? (Coordinate) ptl.get(0) : null;
        // Works like loadRoutesFrom, except that loadAll receives 67 rather than 3.
        routes = MapAtlas.selectForRoute(MapAtlas.loadAll(67, (StringBuffer) null), ptl);
    }

    public final void refreshList() {
        // A null candidate array shows one placeholder entry; commandAction then reports null for
        // it.
        if (routes == null) {
            super.append("Keine Karten vorhanden", null);
            GuiMaster.getDisplayHolder().show(this);
        } else {
            for (int i = 0; i < routes.length; i++) {
                final MapDescriptorBase use = selectedMap;
                // Only the first match matters, because the loop breaks after replacing routes.
                if (use != null && routes[i].equals((use))) {
                    // the selected map alone is offered when it covers the location well
                    if (!(use instanceof MapAtlas) || ((MapAtlas) use).indexOfCovering(location) < 2) {
                        routes = new MapDescriptorBase[]{
                                    selectedMap};
                        break;
                    }
                }
            }
            if (routes.length > 1) {
                int activeIndex = -1;
                for (int j = 0; j < routes.length; j++) {
                    final MapDescriptorBase map = routes[j];
                    final boolean isDefault = map.equals(selectedMap);
                    String prefix;
                    // Bit 8 is tested before bit 0x10, so a map with both bits set is labelled
                    // with the net. prefix.
                    if ((map.type & 8) != 0) {
                        prefix = "net." + map.nickName;
                    } else if ((map.type & 0x10) != 0) {
                        prefix = "3d." + map.nickName;
                    } else {
                        prefix = map.nickName;
                    }
                    append(prefix, IconLoader.loadMapImage(
                            false, true, isDefault));
                    if (isDefault) {
                        activeIndex = j;
                    }
                }
                // activeIndex stays -1 when the preferred map is null or not listed, leaving the
                // list's own default selection.
                if (activeIndex >= 0) {
                    this.setSelectedIndex(activeIndex, true);
                }
                GuiMaster.getDisplayHolder().show(this);
            } else if (routes.length == 1) {
                onSelected(this.routes[0]);
            } else {
                append("Keine Karten vorhanden", null);
                GuiMaster.getDisplayHolder().show(this);
            }
        }
    }

    public void commandAction(Command c, Displayable d) {
        final int selectedIndex = getSelectedIndex();
        // Any command whose type is neither OK nor SCREEN, such as back, reports null. So does an
        // empty or null candidate array. The length check is needed because the placeholder entry
        // sits at index 0 with no matching element in routes.
        if (routes == null || routes.length == 0 || (c.getCommandType() != Command.OK
                && c.getCommandType() != Command.SCREEN)) {
            onSelected(null);
        } else {
            onSelected((selectedIndex >= 0) ? this.routes[selectedIndex] : null);
        }
    }
}
