/*
 * Connects the track manager to the browser. Starting a track asks for confirmation only when the
 * active trace has more than two points, and the start itself runs in a TrackStartTask. Saving
 * sets a new active track, fills it in a TrackOpenTask and hides the destination command. The
 * other overrides forward to the browser or its current map view.
 */
package unnamed;

import fendelor.apps.navBrowser.NavBrowser;

public final class TrackDialogAdapter extends TrackManager {

    private final NavBrowser browser;


    public TrackDialogAdapter(final NavBrowser browser, final MemoryRegistry memoryRegistry, final NavContext navContext) {
        super(memoryRegistry, navContext);
        this.browser = browser;
    }


    @Override
    public final void startTrack(final String name, final Track sourcetrack) {
        Track track;
        String confirm;
        // A null source track means a new Track is created with the given name.
        if (sourcetrack == null) {
            track = new Track(true, name);
        }
        else {
            track = sourcetrack;
        }
        // No active trace, or one of at most two points, starts the track at once without
        // replacement and shows no dialog. For example, a 2-point trace skips the question, while
        // a 3-point trace asks it.
        if (NavBrowser.getActiveTrack(this.browser) == null || NavBrowser.getActiveTrack(this.browser).getPointCount() <= 2) {
            this.startTrack(track, false);
            return;
        }
        confirm = "Willst du die Daten aus der Spur in den Track \u00fcbernehmen?";
        Dialogs.showYesNo("Frage", confirm, new TrackConfirmListener(this, name, track));
    }


    public final void startTrack(final Track track, final boolean replaceActiveTrack) {
        // The confirm listener calls this overload back with the user's answer.
        final BackgroundTask task = new TrackStartTask(this, "0092 Start track failed!", track, replaceActiveTrack);
        task.start();
    }


    @Override
    public final void refresh() {
        this.browser.stopTrack();
    }


    @Override
    public final void saveTrack(final String name) {
        // Nothing happens while the current map view is not visible.
        if (NavBrowser.getCurrentMapViewOf(this.browser).isVisible()) {
            NavBrowser.setActiveTrack(this.browser, new Track(true, name));
            // The task runs in the background, so this method can return before the view's
            // location is added and the track set on the view.
            final BackgroundTask task = new TrackOpenTask(this, "0094 Open track failed!");
            task.start();
            NavBrowser.destinationCmd.setVisible(false);
            NavBrowser.getDestinationNavOf(this.browser).refresh();
            App.dispatch(1, NavBrowser.getCurrentTrackOf(this.browser));
        }
    }


    @Override
    public final void showTrack(final Track track) {
        this.browser.setCurrentTrack(track);
    }


    @Override
    public final void closeMenu() {
        this.browser.clearDestination();
    }


    @Override
    public final boolean handleTouch(final MapDescriptorBase descriptor, final Coordinate coordinate) {
        return NavBrowser.openMapAt(NavBrowser.instance, descriptor, coordinate, false, true);
    }


    @Override
    public final MapDescriptorBase getCurrentView() {
        return NavBrowser.getCurrentMapViewOf(NavBrowser.instance).getWaypoints();
    }


    static NavBrowser getBrowser(final TrackDialogAdapter instance) {
        return instance.browser;
    }
}
