/*
 * Shows the shared POI track's points as a list, each labelled by its title plus a rounded
 * distance from the renderer's location and sorted nearest first when a location is known. pois
 * mirrors the rows by index: commands read the selection from items and the point from pois. Show
 * routes the map to the point, and showing the same row again opens its document. Delete queues a
 * removal, set-target makes the point the navigator's destination, and add opens the add-point UI,
 * passing this screen, whose run rebuilds the list.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class WaypointListScreen extends WmList implements Runnable, CommandListener {
    
    private Command backCommand = GuiMaster.backCommand;
    private IconCommand showCommand = new IconCommand("Anzeigen", 8, 1, MenuItem.loadIconIfLarge("edit_track.png"));
    private IconCommand addWaypointCommand = new IconCommand("Wegpunkt hinzuf\u00fcgen", 8, 2, MenuItem.loadIconIfLarge("add.png"));
    private IconCommand setTargetCommand = new IconCommand("Als Zielpunkt", 8, 3, MenuItem.loadIconIfLarge("zielpunkt_set.png"));
    private IconCommand deleteCommand = new IconCommand("L\u00f6schen", 8, 4, MenuItem.loadIconIfLarge("close_wp.png"));
    
    /**
     * Points in row order; index i matches row i, and the no-waypoints placeholder row has no
     * entry.
     */
    private Vector pois = new Vector();
    /**
     * Row last shown; showing it again calls cancel.
     */
    private int lastSelected = -1;
    
    public WaypointListScreen() {
        addCommand(backCommand);
        addCommand(deleteCommand);
        addCommand(showCommand);
        addCommand(setTargetCommand);
        addCommand(addWaypointCommand);
        defaultCommand = showCommand;
        commandListener = this;
        pageIndex = 5;
        updatePageIndex(getHeight() / 2);
        clickSound = true;
        items.wrapEnabled = true;
        computeLayout();
    }
    
    /**
     * Rebuilds the rows: it clears the selection and pois, reads the worker's extra points,
     * measures each point's distance when a location exists, sorts, and adds one row per point.
     * Errors are logged.
     */
    private void computeLayout() {
        try {
            clearSelection();
            pois.removeAllElements();
            NavContext navContext = AppContext.navContext;
            Track worker = navContext.getTaskQueue().getWorker();
            
            if (worker != null) {
                Route2 waypoints = worker.getExtraPoints();
                final PointDistance[] unsorted = new PointDistance[waypoints.size];
                Route2 list = waypoints;
                int size = waypoints.size;
                
                Coordinate current = null;
                
                NavContext app = AppContext.navContext;
                
                if (app != null && app.getRenderer() != null) {
                    current = app.getRenderer().getLocation();
                }
                
                for (int i = 0; i < size; i++) {
                    TrackPoint entry = (TrackPoint) list.get(i);
                    
                    if (current != null) {
                        unsorted[i] = new PointDistance(entry, entry.distanceTo(current));
                    } else {
                        unsorted[i] = new PointDistance(entry);
                    }
                }
                
                PointDistance[] sorted;
                
                if (current != null) {
                
                    DistanceComparator comparator = new DistanceComparator();
                    
                    int offset = 0;
                    
                    // A first point titled "Track-Start" changes the sort offset from 0 to 2.
                    if (unsorted.length > 0 && unsorted[0].point.getDocTitle().equals("Track-Start")) {
                        offset = 2;
                    }
                    
                    sorted = new PointDistance[unsorted.length];
                    
                    MathUtil.sort(unsorted, sorted, offset, comparator);
                } else {
                    sorted = unsorted;
                }
                
                String suffix;
                TrackPoint entry;
                double distance;
                
                size = sorted.length;
                
                for (int index = 0; index < size; index++) {
                    entry = sorted[index].point;
                    distance = sorted[index].distance;
                    suffix = "";
                    
                    // The distance is cut to 10 m steps and shown in km above 1000: 1234.5 gives
                    // 1230 and " (1.23km)", 1000 gives " (1000m)", and 0 or less gives no suffix.
                    if (distance > 0) {
                        int dist = (int) (distance / 10.0) * 10;
                        
                        if (dist > 1000) {
                            suffix = " (" + (dist / 1000.0) + "km)";
                        } else {
                            suffix = " (" + dist + "m)";
                        }
                    }
                    
                    pois.addElement(entry);
                    addItem(entry.getDocTitle() + suffix, IconLoader.loadIconNoScale("poi.png"));
                }
                
                // The placeholder has no pois entry, so the selected < pois.size() checks below
                // skip it.
                if (items.size() == 0) {
                    addItem("Keine Wegpunkte", IconLoader.loadIconNoScale("poi.png"));
                }
            }

            if (AppContext.navContext.getRenderer() != null) {
                AppContext.navContext.getRenderer().reset2();
            }
        } catch (Exception error) {
            Log.logException("Error fill:", error);
        }
    }

    public final void reset() {
        super.reset();

        // Undoes the map shift set by show, unless forceActive is set.
        if (!GuiMaster.forceActive) {
            MapView2.shiftAmount = 0;
        }
    }

    public final void commandAction(Command command, Displayable screen) {
        if (command == backCommand) {
            reset();
        } else if (command == showCommand) {
            int selected = items.getSelectedIndex();
            
            if (selected < pois.size()) {
                TrackPoint poi = (TrackPoint)pois.elementAt(selected);
                
                if (AppContext.navContext.getRenderer() != null) {
                
                    if (AppContext.navContext.getRenderer().isTracking()) {
                        AppContext.navContext.getRenderer().setTracking(false);
                    }
                    
                    items.hide();

                    // Only in orientation 0 and when not forced active: a 480-pixel-wide screen
                    // gives -(160 - 48) = -112.
                    if (HeadingTracker.getOrientation() == 0 && !GuiMaster.forceActive) {
                        int width = getWidth();
                        MapView2.shiftAmount = -(width / 3 - width / 10);
                    }

                    AppContext.navContext.getRenderer().getRouteTo(poi);
                }

                if (selected == lastSelected) {
                    AppContext.navContext.getTaskQueue().cancel(poi);
                }

                lastSelected = selected;
            }
        } else if (command == deleteCommand) {
            int selected = items.getSelectedIndex();
            
            if (selected < pois.size()) {
                try {
                    TrackPoint poi = (TrackPoint)pois.elementAt(selected);
                    // The storage removal runs later as action 1; the row and the pois entry are
                    // removed now so the indexes stay aligned.
                    AppContext.navContext.getTaskQueue().submitLater(poi, null);
                    items.removeItem(items.getItem(selected));
                    pois.removeElementAt(selected);
                } catch (Exception e) {
                    Log.logError("ERROR: removePoi failed! " + e);
                }
            }
        } else if (command == addWaypointCommand) {
            AppContext.navContext.getTaskQueue().post(this);
        } else if (command == setTargetCommand) {
            int selected = items.getSelectedIndex();
            
            if (selected < pois.size()) {
                // The stored TrackPoint is used as a Coordinate for the destination.
                AppContext.navContext.getNavigator().setDestination((Coordinate) pois.elementAt(selected));
                Log.writeLog("set " + pois.elementAt(selected));
                return;
            }
        }
    }
    
    public final void run() {
        computeLayout();
    }
    
}
