/*
 * A place search screen in which the user types a name and picks a directory. SearchTask looks the
 * name up in the background and stores a RecordIterator cursor here. The hits are then shown
 * sixteen per page in a CommandList, with extra rows for the previous and next page. Choosing a
 * hit parses its stored position and either hands it to the parent form or loads matching maps
 * through TrackOpenTask2 and TrackOpenCallback. The ticker and the busy flag block commands while
 * work runs. The no-argument constructor registers the singleton that getInstance returns.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;

public abstract class PlaceSearchForm extends Form implements CommandListener {
    /**
     * Bit flags combined in flags. SKIP_LOAD opens a point without loading maps; AUTO_OPEN_SINGLE
     * opens a page holding one hit without showing the list.
     */
    public static int FLAG_SKIP_LOAD = 1;
    public static int FLAG_AUTO_OPEN_SINGLE = 2;
    
    private TextField searchField;
    private CommandList resultList;
    private Vector foundPlaces = new Vector();
    /**
     * Set to this in the constructor and never reassigned, so getParent returns the form itself.
     */
    private PlaceSearchForm parent = null;
    private static PlaceSearchForm instance = null;
    private RecordIterator cursor;
    private Route2 directory = null;
    private boolean busy = false;
    private ChoiceGroup directoryChoice = null;
    /**
     * 1 when row 0 of resultList is the previous-page row, else 0; a list index minus this gives
     * the index into foundPlaces.
     */
    private int pageOffset = 0;
    private Coordinate origin;
    /**
     * Static, so the chosen directory carries over between forms; getInstance and setDirectory
     * restore it.
     */
    private static int lastSelectedIndex;
    private int flags;
    private String listTitle;
    private String query;

    private static final Command searchCommand = new Command("Suche", Command.SCREEN, 1);
    private static final Command nextPageCommand = new Command("Vorblättern", Command.SCREEN, 1);
    private static final Command prevPageCommand = new Command("Zurückblättern", Command.SCREEN, 1);
    private static final Command backCommand = GuiMaster.backCommand;

    public abstract void onDirectoryChosen();
    public abstract MapDescriptorBase getTrack();
    public abstract boolean openTrackAt(MapDescriptorBase track, Coordinate selpoint);

    public static void resetInstance() {
        instance = null;
    }

    public static PlaceSearchForm getInstance() {
        if (instance != null) {
            // Each reuse clears the old phrase and reselects the remembered directory, falling
            // back to 0 when the list has shrunk; with an empty list nothing is selected.
            instance.searchField.setString("");
            int n = instance.directoryChoice.size();
            if (n <= lastSelectedIndex) {
                lastSelectedIndex = 0;
            }
            if (n > 0)
                instance.directoryChoice.setSelectedIndex(lastSelectedIndex, true);
        }
        return instance;
    }

    /**
     * Returns the list of search results if it holds more than one entry.
     * @return list of search results if it holds more than one entry,
     * null otherwise.
     */
    public static List getResultListIfShown() {
        if (instance != null && instance.resultList != null && instance.resultList.size() > 1) {
            // Side effect: clears busy, so commands on the returned list are handled again.
            instance.busy = false;
            return instance.resultList;
        }
        return null;
    }

    public final void setDirectory(Route2 dir) {
        this.directory = dir;
        directoryChoice.deleteAll();
        for (int i = 0, n = dir.size; i < n; i++) {
            String s = (String) dir.get(i);
            // A trailing slash is dropped and the label keeps the last segment with its leading
            // slash, e.g. "a/b/places/" becomes "/places". An entry with no slash left makes
            // substring(-1) throw.
            if (s.endsWith("/"))
                s = s.substring(0, s.length() - 1);
            String path = s.substring(s.lastIndexOf('/'));
            directoryChoice.append(path, null);
        }

        if (directoryChoice.size() <= lastSelectedIndex) {
            lastSelectedIndex = 0;
        }

        if (directoryChoice.size() > 0)
            directoryChoice.setSelectedIndex(lastSelectedIndex, true);
    }

    /** Constructor for use as singleton */
    public PlaceSearchForm() {
        this(0, "Ortsliste");
        instance = this;
    }

    /** Sets the search phrase and automatically triggers a search. */
    public final void setQuery(String query) {
        if (query != null) {
            this.query = query;
            startSearch(query);
        }
    }

    public PlaceSearchForm(int flags, String title) {
        super("Ortsuche");
        
        // The ticker is the running-search marker checked first in commandAction, so it starts
        // cleared.
        setTicker(null);

        this.flags = flags;
        this.listTitle = title;
        this.parent = this;
        searchField = new TextField("Ortsname", "", 32, TextField.ANY);
        addCommand(searchCommand);
        append(searchField);
        append(new Spacer(5, 5));

        directoryChoice = new ChoiceGroup("Ortsverzeichnis", Choice.EXCLUSIVE);
        append(directoryChoice);
        rebuildResultList();
        addCommand(backCommand);
        setCommandListener(this);
    }

    public final void showThisForm() {
        GuiMaster.getDisplayHolder().show(this);
        busy = false;
    }

    public final void setOrigin(Coordinate origin) {
        this.origin = origin;
    }

    private void rebuildResultList() {
        if (resultList != null) {
            resultList.deleteAll();
        }
        
        // Every rebuild makes a new list, so rows and commands from an earlier page do not carry
        // over; the list type depends on DeviceInfo.isVendor(5).
        resultList = new CommandList(listTitle, DeviceInfo.isVendor(5) ? List.EXCLUSIVE : List.IMPLICIT);
        resultList.setCommandListener(this);
        resultList.setFitPolicy(Choice.TEXT_WRAP_ON);
        resultList.addCommand(backCommand);
    }

    private void startSearch(final String phrase) {
        // Commands are ignored until SearchTask.finish clears this ticker.
        setTicker(new Ticker("Suche..."));
        TaskExecutor.execute(new SearchTask(this, phrase));
    }

    private void showResults(boolean goToFirstPage) {
        pageOffset = 0;
        rebuildResultList();
        foundPlaces.removeAllElements();
        int count = 0;
        int MAX_PER_PAGE = 16;
        // A previous-page row is added before the hits only if the cursor already has earlier
        // records; it takes row 0, so pageOffset becomes 1.
        if (goToFirstPage && cursor.hasPrevious()) {
            resultList.addCommand(prevPageCommand);
            resultList.insert(0, prevPageCommand.getLabel(), null);
            pageOffset = 1;
        }
        while (cursor.hasNext()) {
            Record rec = cursor.next();
            if (origin != null) {
                Coordinate pt = parseGeoPoint(rec.getData());
                // distanceTo is divided by 1000 and truncated, e.g. 15800 gives "[15km]".
                int dist = (int) (origin.distanceTo(pt) / 1000.);
                resultList.addItem(new MenuItem2(rec.getKey(), null, "[" + dist + "km]"));
            } else {
                resultList.append(rec.getKey(), null);
            }
            foundPlaces.addElement(rec);
            
            count++;
            // At most 16 records are read, leaving the cursor after the last one shown so that the
            // next forward page continues from there.
            if (count == MAX_PER_PAGE) {
                break;
            }
        }

        // When paging forward, the back row is added after reading, once the cursor has moved past
        // earlier records; inserting at 0 shifts the hits down one row.
        if (!goToFirstPage && cursor.hasPrevious()) {
            resultList.addCommand(prevPageCommand);
            resultList.insert(0, prevPageCommand.getLabel(), null);
            if (pageOffset == 0) 
                pageOffset = 1;
        }
        
        if (cursor.hasNext()) {
            resultList.addCommand(nextPageCommand);
            resultList.append(nextPageCommand.getLabel(), null);
        }

        // With AUTO_OPEN_SINGLE, a page holding exactly one hit opens it directly and the list is
        // not shown.
        if (foundPlaces.size() == 1 && (flags & FLAG_AUTO_OPEN_SINGLE) > 0) {
            Record rec = (Record) foundPlaces.elementAt(0);
            openPoint(parseGeoPoint(rec.getData()));
        } else {
            int n = resultList.size();
            if (n > 1) {
                for (int i = 0; i < n; i++) {
                    resultList.setFont(i, GuiMaster.fontSmallPlain);
                }
                resultList.setSelectedIndex(0, true);
            }
            GuiMaster.getDisplayHolder().show(resultList);
        }
    }

    private void showPreviousPage() {
        pageOffset = 0;
        rebuildResultList();
        foundPlaces.removeAllElements();
        int count = 0;
        int MAX_PER_PAGE = 16;
        // Walks back over up to 16 records and inserts each at the front, so the page keeps
        // ascending order.
        while (cursor.hasPrevious()) {
            Record rec = cursor.previous();
            foundPlaces.insertElementAt(rec, 0);
            count++;
            if (count == MAX_PER_PAGE) {
                break;
            }
        }
        int n = foundPlaces.size();
        for (int i = 0; i < n; i++) {
            Record rec = (Record) foundPlaces.elementAt(i);
            if (origin != null) {
                Coordinate pt = parseGeoPoint(rec.getData());
                int dist = (int) (origin.distanceTo(pt) / 1000.);
                resultList.addItem(new MenuItem2(rec.getKey(), null, "[" + dist + "km]"));
            } else {
                resultList.append(rec.getKey(), null);
            }
        }
        // Checked after walking back, so the row appears only if records remain before this page.
        if (cursor.hasPrevious()) {
            resultList.addCommand(prevPageCommand);
            resultList.insert(0, prevPageCommand.getLabel(), null);
            pageOffset = 1;
        }
        if (cursor.hasNext()) {
            resultList.addCommand(nextPageCommand);
            resultList.append(nextPageCommand.getLabel(), null);
        }
        if (resultList.size() > 1) {
            resultList.setSelectedIndex(0, true);
        }
        GuiMaster.getDisplayHolder().show(resultList);
    }

    public final void showSearching() {
        if (DeviceInfo.isVendor(5)) {
            resultList.setTicker(new Ticker("Ortsuche"));
        } else {
            resultList.deleteAll();
            resultList.append("Warten...", IconLoader.loadIcon("hourglass.png"));
        }
        GuiMaster.getDisplayHolder().show(resultList);
        // busy blocks every command except back until showThisForm or getResultListIfShown clears
        // it.
        busy = true;
        pageOffset = 0;
    }

    private static Coordinate parseGeoPoint(byte[] wpt) {
        String s = new String(wpt);
        // The record is split at '(', ';' and ')', and the first two tokens are read as latitude
        // and longitude, e.g. "(48.1;11.5)" gives 48.1 and 11.5.
        Tokenizer tok = new Tokenizer(s, "(;)");
        double lat = -1, lon = -1;
        try {
            lat = tok.hasMoreTokens() ? Double.parseDouble(tok.nextToken()) : -1;
            lon = tok.hasMoreTokens() ? Double.parseDouble(tok.nextToken()) : -1;
        } catch (Exception e) {
            Log.logError("Location DB Error " + e);
        }
        
        // A missing or unparsable value stays -1 and is only logged; the Coordinate is still
        // returned with it.
        if (lat == -1 || lon == -1) {
            Log.logError("Location DB Error");
        }

        return new Coordinate(lat, lon, -1);
    }

    public void commandAction(Command cmd, Displayable from) {
        try {
            // While a search runs (ticker set), every command, back included, is ignored.
            if (getTicker() != null) {
                return;
            }
            // Back comes before the busy check, so it works during a map load. From the result
            // list with no query set through setQuery, it returns to this form. Otherwise it saves
            // the directory choice and calls onDirectoryChosen.
            if (cmd == backCommand) {
                if (from == resultList && query == null) {
                    showThisForm();
                } else {
                    lastSelectedIndex = directoryChoice.getSelectedIndex();
                    onDirectoryChosen();
                }
                return;
            }
            
            if (busy) {
                return;
            }
            
            if (cmd == searchCommand) {
                // A blank phrase opens AddPointForm to enter a position by hand instead of
                // searching.
                if (searchField.getString().trim().equals("")) {
                    CoordinateForm f = new AddPointForm(this, "Punkt hinzufügen", null, 0);
                    f.showCleared();
                } else {
                    startSearch(searchField.getString());
                }
                busy = false;
            } else if (cmd == nextPageCommand) {
                showResults(false);

            } else if (cmd == prevPageCommand) {
                showPreviousPage();

            } else if (from == resultList) {
                int cur = resultList.getSelectedIndex();
                // Paging rows share the list with the hits, so they are recognised by their label
                // text.
                if (resultList.getString(cur).equals(nextPageCommand.getLabel())) {
                    showResults(false);
                } else if (resultList.getString(cur).equals(prevPageCommand.getLabel())) {
                    showPreviousPage();
                } else if (cur - pageOffset >= 0) {
                	Record rec = (Record) foundPlaces.elementAt(cur - pageOffset);
                    openPoint(parseGeoPoint(rec.getData()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while handling a command is logged and shown instead of leaving
            // commandAction.
            Log.logAndShowException("0078 Positionieren fehlgeschlagen!", e);
        }
    }

    private void openPoint(Coordinate wpt) {
        // With SKIP_LOAD the point goes to the parent with no map. Otherwise TrackOpenTask2 loads
        // routes in the background, and TrackOpenCallback continues once a map is picked.
        if ((flags & FLAG_SKIP_LOAD) != 0) {
            parent.openTrackAt(null, wpt);
        } else {
            MapSelectionList callback = new TrackOpenCallback(this, wpt);
            TaskExecutor.execute(new TrackOpenTask2(this, callback, wpt));
        }
    }

    // Accessors used by the search and track opening helpers

    static ChoiceGroup getDirectoryChoice(PlaceSearchForm form) {
        return form.directoryChoice;
    }

    static Route2 getDirectory(PlaceSearchForm form) {
        return form.directory;
    }

    static RecordIterator setResultCursor(PlaceSearchForm form, RecordIterator cursor) {
        form.cursor = cursor;
        return cursor;
    }

    static RecordIterator getResultCursor(PlaceSearchForm form) {
        return form.cursor;
    }

    static CommandList getResultList(PlaceSearchForm form) {
        return form.resultList;
    }

    /** Always shows the results starting from the first page. */
    static void showResultsFrom(PlaceSearchForm form, boolean goToFirstPage) {
        form.showResults(true);
    }

    static PlaceSearchForm getParent(PlaceSearchForm form) {
        return form.parent;
    }

    static void openPointIn(PlaceSearchForm form, Coordinate wpt) {
        form.openPoint(wpt);
    }
}
