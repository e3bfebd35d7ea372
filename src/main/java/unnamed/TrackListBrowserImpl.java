package unnamed;

import fendelor.apps.navBrowser.NavBrowser;

/**
 * Track operations bound to the browser of the given action. Recording uses the browser's route
 * track, and display-only tracks use its current track.
 */
final class TrackListBrowserImpl extends TrackListScreen
{
    private final OpenViewAction binder;
    
    TrackListBrowserImpl(final OpenViewAction binder, final NavBrowser p_navBrowser) {
        super(p_navBrowser);
        this.binder = binder;
    }
    
    @Override
    public final Track getCurrentTrack() {
        return this.binder.owner.getRouteTrack();
    }
    
    @Override
    public final boolean hasOpenTrack() {
        return this.binder.owner.getCurrentTrack() != null;
    }
    
    @Override
    public final boolean createTrack(final String s, final Track trackRef, final int n, final int n2) {
        // Any running recording is stopped and saved first, so only one layer is ever fed by the
        // GPS source.
        if (this.getCurrentTrack() != null) {
            this.stopTrack();
        }
        // setRouteTrack switches autosave on and registers the track's recorder with the GPS
        // source; the recorder throttles by the same record interval settings that the caller
        // passes as n and n2. stopTrack() removes it again.
        if (trackRef != null) {
            this.binder.owner.setRouteTrack(trackRef, false);
        }
        else {
            // With no existing track given, a new one named s is created with type 2.
            this.binder.owner.setRouteTrack(new Track(false, s), false);
        }
        return true;
    }
    
    @Override
    public final void stopTrack() {
        if (this.getCurrentTrack() == null) {
            return;
        }
        // Unregistering comes before saving and clearing, so no GPS point arrives for a layer that
        // has already been saved or cleared: clearRoute2 removes the recorder from the GPS source,
        // then closes (saves) the file-backed track and leaves no recording track.
        this.binder.owner.clearRoute2();
    }
    
    @Override
    public final void startTrack(final String s) {
        // Does nothing unless there is a map view. The new shown track starts with a "START"
        // point at the map center.
        if (NavBrowser.getCurrentMapViewOf(this.binder.owner) != null) {
            final Track track = new Track(false, s);
            track.addPoint(NavBrowser.getCurrentMapViewOf(this.binder.owner).getLocation(), "START");
            this.binder.owner.setCurrentTrack(track);
        }
    }
    
    @Override
    public final void openTrack(final Track layer) {
        this.binder.owner.setCurrentTrack(layer);
    }
    
    @Override
    public final void closeTrack() {
        this.binder.owner.clearDestination();
    }
    
    @Override
    public final Coordinate2 getTrackSettings() {
        final Coordinate center = NavBrowser.getCurrentMapViewOf(this.binder.owner).getLocation();
        return new Coordinate2(center.getLatitude(), center.getLongitude(), center.getAltitude());
    }
    
    @Override
    public final boolean saveTrack(final MapDescriptorBase descriptor, final Coordinate2 coordinate2) {
        // Uses the global browser instance, not the bound one.
        return NavBrowser.openMapAt(NavBrowser.getInstance(), descriptor,
                new Coordinate(coordinate2.getLatitude(), coordinate2.getLongitude(), coordinate2.getAltitude()), false, true);
    }
    
    @Override
    public final MapDescriptorBase getTrackInfo() {
        // The map of the current map view.
        final MapDescriptorBase map = NavBrowser.getCurrentMapViewOf(NavBrowser.getInstance()).getWaypoints();
        return map;
    }
    
    @Override
    public final void close() {
        DisplayManager.getDisplayCanvas().show(NavBrowser.getMapController(this.binder.owner).getCanvas());
    }
}
