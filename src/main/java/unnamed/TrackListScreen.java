/*
 * Shows an implicit list of track actions whose entries depend on the subclass's state. rebuild
 * appends the entries and records the position of each, and commandAction maps the selected
 * position back to an action, which it either starts as a separate action object or runs directly.
 * Subclasses supply the actual track operations through the abstract methods. While showWaiting's
 * single hourglass entry is displayed, busy blocks selections until the next rebuild. Static
 * helpers build timestamp names and ask for a track file path, and initProperties defines the
 * recording and autosave settings once.
 */
package unnamed;

import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import fendelor.apps.navBrowser.NavBrowser;

public abstract class TrackListScreen extends List implements CommandListener
{
    /**
     * Both commands are created in the static initializer, which runs before any constructor adds
     * them.
     */
    private static Command backCommand;
    private static Command selectCommand;
    /**
     * Each index is the list position of its entry after the last rebuild, or -1 when that entry
     * is absent.
     */
    private int startTrackIndex;
    private int stopTrackIndex;
    private int selectTrackIndex;
    private int closeTrackIndex;
    private int resumeTrackIndex;
    private int addPointIndex;
    private int propertiesIndex;
    private int openTrackIndex;
    private NavBrowser browser;
    private String tracksPath;
    /**
     * Set by showWaiting and cleared by every rebuild. While it is set, selections are ignored,
     * but Back still works.
     */
    private boolean busy;
    private static boolean propertiesCreated;
    
    public abstract Track getCurrentTrack();
    
    public abstract boolean hasOpenTrack();
    
    public abstract Coordinate2 getTrackSettings();
    
    public abstract boolean saveTrack(final MapDescriptorBase p0, final Coordinate2 p1);
    
    public abstract MapDescriptorBase getTrackInfo();
    
    public abstract void close();
    
    public abstract void stopTrack();
    
    public abstract boolean createTrack(final String p0, final Track p1, final int p2, final int p3);
    
    public abstract void openTrack(final Track p0);
    
    public abstract void startTrack(final String p0);
    
    public abstract void closeTrack();
    
    /**
     * List type 3 is IMPLICIT. setSelectCommand makes choosing an item fire selectCommand, which
     * is also added as a visible command. tracksPath is resolved once here and reused by
     * askTrackName and the track selector.
     */
    public TrackListScreen(final NavBrowser browser) {
        super("Track Verwaltung", 3);
        this.startTrackIndex = -1;
        this.stopTrackIndex = -1;
        this.selectTrackIndex = -1;
        this.closeTrackIndex = -1;
        this.resumeTrackIndex = -1;
        this.addPointIndex = -1;
        this.propertiesIndex = -1;
        this.openTrackIndex = -1;
        this.tracksPath = null;
        this.busy = false;
        this.browser = browser;
        this.tracksPath = this.browser.translate("tracks");
        this.addCommand(TrackListScreen.backCommand);
        this.setSelectCommand(TrackListScreen.selectCommand);
        this.addCommand(TrackListScreen.selectCommand);
        this.setCommandListener(this);
    }
    
    public final void showWaiting() {
        this.deleteAll();
        this.append("Warten...", IconLoader.loadIcon("hourglass.png"));
        // rebuild(false) only clears busy and shows the list, so busy must be set after this call
        // or it would be cleared again.
        this.rebuild(false);
        this.busy = true;
    }
    
    @Override
    public void commandAction(final Command command, final Displayable displayable) {
        final TrackListScreen trackListScreen = this;
        if (command == TrackListScreen.selectCommand) {
            if (this.busy) {
                return;
            }
            final int selectedIndex;
            // The comparisons go by position, so these index fields must come from the same
            // rebuild as the list on screen.
            if ((selectedIndex = this.getSelectedIndex()) == this.openTrackIndex) {
                new TrackRenamer(this, "0094 Open track failed!", trackListScreen).start();
            }
            else if (selectedIndex == this.startTrackIndex) {
                new StartRecordAction(this, "0092 Start track failed!", trackListScreen).start();
            }
            else if (selectedIndex == this.stopTrackIndex) {
                new TrackNavigateAction(this, "0093 Stop track failed!", trackListScreen).start();
            }
            else if (selectedIndex == this.selectTrackIndex || selectedIndex == this.resumeTrackIndex) {
                // Both Track öffnen and Track fortsetzen open the selector. It receives the
                // selected index, which it can compare with getSelectIndex and getResumeIndex to
                // tell the two entries apart.
                try {
                    TrackOpenSelector trackOpenSelector;
                    (trackOpenSelector = new TrackOpenSelector(this, this.tracksPath, selectedIndex, trackListScreen)).show();
                }
                catch (Exception ex) {
                    // If the selector cannot be built, the screen is left before the error is
                    // shown.
                    trackListScreen.close();
                    Log.logAndShowException("0097 Creating track select dialog failed!", ex);
                }
            }
            else if (selectedIndex == this.closeTrackIndex) {
                // Closing a track leaves the screen through close() right away, without rebuilding
                // the list.
                this.closeTrack();
                trackListScreen.close();
            }
            else if (selectedIndex == this.addPointIndex) {
                new AddPointAction(this, "0098 Add point failed!", trackListScreen).start();
            }
            else if (selectedIndex == this.propertiesIndex) {
                new SetModeAction(this, "0099 Open PropertiesDialog failed!").start();
            }
        }
        else if (command == TrackListScreen.backCommand) {
            this.close();
        }
    }
    
    /**
     * With b false, the method only clears busy and shows the list as it is. With b true, it
     * rebuilds the entries. The first entry is Start Track when nothing is recording and Stop
     * Track otherwise, and Track schließen appears only when hasOpenTrack() is true. For example,
     * with no recording and no open track the positions are Start 0, öffnen 1, fortsetzen 2,
     * zeichnen 3, Punkt 4, Eigenschaften 5. With both, Stop is 0 and schließen is 2, so every
     * entry after it moves down by one. openTrackIndex is not reset here because that entry is
     * always appended.
     */
    private void rebuild(final boolean b) {
        this.busy = false;
        if (b) {
            this.deleteAll();
            this.startTrackIndex = -1;
            this.stopTrackIndex = -1;
            this.selectTrackIndex = -1;
            this.resumeTrackIndex = -1;
            this.closeTrackIndex = -1;
            this.addPointIndex = -1;
            this.propertiesIndex = -1;
            if (this.getCurrentTrack() == null) {
                this.startTrackIndex = this.append("Start Track", IconLoader.loadIcon("record_track.png"));
            }
            else {
                this.stopTrackIndex = this.append("Stop Track", IconLoader.loadIcon("stop_track.png"));
            }
            this.selectTrackIndex = this.append("Track öffnen", IconLoader.loadIcon("open_track.png"));
            if (this.hasOpenTrack()) {
                this.closeTrackIndex = this.append("Track schließen", IconLoader.loadIcon("close_track.png"));
            }
            this.resumeTrackIndex = this.append("Track fortsetzen", IconLoader.loadIcon("restart_track.png"));
            this.openTrackIndex = this.append("Track zeichnen", IconLoader.loadIcon("open_track.png"));
            this.addPointIndex = this.append("Punkt hinzufügen", IconLoader.loadIcon("add.png"));
            this.propertiesIndex = this.append("Eigenschaften", IconLoader.loadIcon("props.png"));
        }
        DisplayManager.getDisplayCanvas().show(this);
    }
    
    public final void refresh() {
        this.rebuild(true);
    }
    
    /**
     * propertiesCreated is set only after all four definitions succeed. If one fails, the flag
     * stays false and a later call tries all four again. A single validator instance limits every
     * value to 1 through 100000. The defaults are 600 seconds, 50 meters, 20 points and 600
     * seconds.
     */
    public static void initProperties() {
        if (TrackListScreen.propertiesCreated) {
            return;
        }
        try {
            final IntRangeValidator validator = new IntRangeValidator(1, 100000);
            PropertyManager.getInstance().defineProperty("record intervall seconds", "600", new PropertyInfo(2, 3, 2, "Track Punkte werden in diesem Zeitintervall aufgezeichnet.", validator));
            PropertyManager.getInstance().defineProperty("record intervall meters", "50", new PropertyInfo(2, 3, 2, "Track Punkte werden in diesem Längenintervall aufgezeichnet.", validator));
            PropertyManager.getInstance().defineProperty("auto save points", "20", new PropertyInfo(2, 3, 2, "Der Track wird in diesem Intervall automatisch gespeichert", validator));
            PropertyManager.getInstance().defineProperty("auto save seconds", "600", new PropertyInfo(2, 3, 2, "Der Track wird in diesem Zeit Intervall automatisch gespeichert", validator));
            TrackListScreen.propertiesCreated = true;
        }
        catch (Exception ex) {
            Log.logErrorToConsole("0100 Track - Creating properties failed! " + ex);
        }
    }
    
    /**
     * Every character outside 0-9 in the compact date text becomes '_'. So a separator such as
     * ':', '.' or a space turns into an underscore, and the result holds only digits and
     * underscores.
     */
    static String timestampName(final TrackListScreen trackListScreen) {
        final StringBuffer sb = new StringBuffer(DateFormatter.formatCompact(new Date()));
        for (int i = 0; i < sb.length(); ++i) {
            final char char1;
            if ((char1 = sb.charAt(i)) < '0' || char1 > '9') {
                sb.setCharAt(i, '_');
            }
        }
        return sb.toString();
    }
    
    /**
     * There are three outcomes. The result is null when getResult2 gives null or when an existing
     * file is not to be overwritten. It is the empty string when nothing was entered, and a full
     * path otherwise. For example, input walk yields tracksPath + "walk.trk". That path is
     * returned directly when the file does not exist, or when it exists and showQuestion returns
     * 2.
     */
    static String askTrackName(final TrackListScreen trackListScreen, final String s, final String s2, final String s3) {
        final TextInputForm textInputForm;
        (textInputForm = new TextInputForm(s, s2, s3)).getResult();
        final String s4;
        if ((s4 = textInputForm.getResult2()) != null) {
            if (s4.length() == 0) {
                return s4;
            }
            final String string = trackListScreen.tracksPath + s4 + ".trk";
            if (!AppStorage.exists2(string) || MessageForm.showQuestion(TextTools.format("Track \"@\" bereits vorhanden!\n\nÜberschreiben?", new String[] { s4 }), "Frage") == 2) {
                return string;
            }
        }
        return null;
    }
    
    static int getResumeIndex(final TrackListScreen trackListScreen) {
        return trackListScreen.resumeTrackIndex;
    }
    
    static int getSelectIndex(final TrackListScreen trackListScreen) {
        return trackListScreen.selectTrackIndex;
    }
    
    static {
        // Type 2 is Command.BACK and type 4 is Command.OK. The lower priority value 1 ranks
        // Auswahl first.
        TrackListScreen.backCommand = new Command("Zurück", 2, 2);
        TrackListScreen.selectCommand = new Command("Auswahl", 4, 1);
        TrackListScreen.propertiesCreated = false;
    }
}
