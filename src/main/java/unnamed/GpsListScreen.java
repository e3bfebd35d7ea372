/*
 * Presents a list of GPS actions: connect, or disconnect and show data, plus a device search. The
 * entries are rebuilt from isConnected() whenever show() runs or a state-3 fix update arrives.
 * Selecting an entry starts the matching action, and subclasses supply the connection and
 * navigation methods. The most recently built screen is kept in a static field. Each screen's
 * throttled listener feeds fix updates back into onFixUpdated, which can finish a pending
 * reconnect by going back.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import fendelor.apps.navBrowser.NavBrowser;

public abstract class GpsListScreen extends List implements CommandListener, FixListener {

    public static GpsListScreen getCurrent() {
        return current;
    }

    /**
     * Positions of the entries appended by refreshItems, all starting at -1; commandAction
     * compares the selected index against them, so they must match what was last appended.
     */
    private int connectIndex = -1, reservedIndex = -1, disconnectIndex = -1, searchIndex = -1, showDataIndex = -1;

    private static Command backCommand = new Command("Zurück", Command.BACK, 2);
    private static Command selectCommand = new Command("Auswahl", Command.OK, 1);
    
    /**
     * Set by markReconnectPending and cleared by show() or readIsDone(); a state 1 or 2 update
     * that finds it set makes the screen go back.
     */
    private boolean reconnectPending;
    /**
     * True while only the waiting entry is shown; selections are ignored until refreshItems clears
     * it.
     */
    private boolean waiting;
    private GpsCoordinatesForm dataScreen;

    public abstract void addListener(FixListener listener);
    public abstract void removeListener(FixListener listener);

    public abstract boolean isConnected();
    
    public FixListener updateListener;

    /**
     * Shared across all instances and replaced by each new constructor, so getCurrent and
     * getActive return the newest screen.
     */
    private static GpsListScreen current;

    public GpsListScreen(final NavBrowser app) {
        super("Gps Management", List.IMPLICIT);
        
        // Detaches the previous screen's throttled listener through this screen's removeListener,
        // so only the newest screen keeps receiving updates.
        if(current!=null) removeListener(current.updateListener);
        current = this;

        addCommand(backCommand);
        setSelectCommand(selectCommand);
        setCommandListener(this);
        
        // Fix updates are wrapped in a ThrottledListener built around this screen; show()
        // registers it.
        updateListener = new ThrottledListener(this, 1000);
    }

    /**
     * refreshItems(false) clears the waiting flag and redisplays, so the flag is set only
     * afterwards; setting it first would leave selections unblocked.
     */
    public final void showWaiting() {
        this.deleteAll();
        this.append("Warten...", IconLoader.loadIcon("hourglass.png"));
        refreshItems(false);
        this.waiting = true;
    }

    public void commandAction(final Command com, final Displayable dis) {
        if (com == selectCommand) {
            if (this.waiting) return;
            int index = this.getSelectedIndex();
            if (index == this.connectIndex) {
                (new StopAction(this, "0017 Verbinden mit GPS fehlgeschlagen!")).start();
            }
            if (index != this.reservedIndex) {
                if (index == this.disconnectIndex) {
                    (new ResetAction(this, "0019 Trennen vom GPS Gerät fehlgeschlagen!")).start();
                } else if (index == this.searchIndex) {
                    (new ToggleAction(this, "0020 Suche nach GPS Geräten fehlgeschlagen!")).start();
                } else if (index == this.showDataIndex) {
                    // Created on first use and reused afterwards, so one data screen serves all
                    // later selections.
                    if (this.dataScreen == null) { this.dataScreen = new PlaybackCommand(this); }
                    this.dataScreen.onRefresh();
                }
            }
            return;
        } else if (com == backCommand) {
            goBack();
        }
    }

    /**
     * With true, the entries are rebuilt from isConnected(): disconnected shows Verbinden,
     * connected shows Trennen and the data entry, and the search entry always comes last. With
     * false, nothing is rebuilt and the screen is only shown again. Both paths clear the waiting
     * flag.
     */
    private void refreshItems(final boolean onlyConnectList) {
        this.waiting = false;
        if (onlyConnectList) {
            this.deleteAll();
            this.connectIndex = -1;
            this.reservedIndex = -1;
            this.disconnectIndex = -1;
            this.searchIndex = -1;
            if (!isConnected()) {
                this.connectIndex = this.append("Verbinden", IconLoader.loadIcon("open_gps.png"));
            } else {
                this.disconnectIndex = this.append("Trennen", IconLoader.loadIcon("close_gps.png"));
                this.showDataIndex = this.append("Zeige GPS Daten", IconLoader.loadIcon("watch_gps.png"));
            }

            this.searchIndex = this.append("Suche Geräte", IconLoader.loadIcon("search_gps.png"));
        }
        DisplayManager.getDisplayCanvas().setScreen(this);

    }


    /**
     * Clears any pending reconnect, rebuilds the list and then registers the throttled listener.
     */
    public final void show() {
        this.reconnectPending = false;
        refreshItems(true);

        addListener(updateListener);
    }

    /**
     * The flag is cleared before goBack, so a later update will not go back a second time.
     */
    private void readIsDone() {
        if (this.reconnectPending) {
            this.reconnectPending = false;
            goBack();
        }
    }

    /**
     * Branches on getState(). 1 shows the coordinates if the data screen is active,
     * otherwise it acts like 2. 2 finishes a pending reconnect. 3 closes the channel and rebuilds.
     * Other values are ignored.
     */
    public final void onFixUpdated(final GpsSource chan, final LocationFix fix) {
        final int satCount = chan.getState();
        switch(satCount) {

            case 1: 
                // Example: with the data screen active and a fix present, state 1 only shows
                // coordinates; with a null fix it is handled the same way as state 2.
                if (this.dataScreen != null && dataScreen.isActive() && fix != null) {
                    GpsCoordinatesForm.showCoordinates(fix.getPosition());
                    return;
                }
                
                readIsDone();
                
                return;
            case 2:
                readIsDone();
                return;
            case 3:
            	chan.stop();
                refreshItems(true);
                return;
 
        }
        
    }
    
    public final int getId() {
        return 1;
    }

    public abstract void goBack();
    public abstract void connect();
    public abstract void disconnect();
    public abstract void search();

    // Always marks a reconnect as pending; the flag argument is not evaluated.
    static void markReconnectPending(final GpsListScreen screen, final boolean flag) {
        screen.reconnectPending = true;
    }

    static GpsListScreen getActive() {
        return current;
    }

    /**
     * Redisplays the current entries without rebuilding them; the flag argument is not read.
     */
    static void refreshWithoutRebuild(final GpsListScreen screen, final boolean flag) {
        screen.refreshItems(false);
    }

}
