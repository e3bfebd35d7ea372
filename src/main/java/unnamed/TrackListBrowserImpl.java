package unnamed;

import fendelor.apps.navBrowser.NavBrowser;

/**
 * Track operations bound to the browser of the given action. Recording uses the active layer, and
 * display-only tracks use the pending layer.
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
        return NavBrowser.getActiveLayer(this.binder.owner);
    }
    
    @Override
    public final boolean hasOpenTrack() {
        return NavBrowser.getPendingLayer(this.binder.owner) != null;
    }
    
    @Override
    public final boolean createTrack(final String s, final Track trackRef, final int n, final int n2) {
        // Any running recording is stopped and saved first, so only one layer is ever fed by the
        // GPS source.
        if (this.getCurrentTrack() != null) {
            this.stopTrack();
        }
        if (trackRef != null) {
            NavBrowser.setActiveLayer(this.binder.owner, trackRef);
        }
        else {
            // With no existing track given, a new one named s is created with type 2.
            NavBrowser.setActiveLayer(this.binder.owner, new Track(false, s));
        }
        NavBrowser.getActiveLayer(this.binder.owner).setAutoSave(true);
        // The active layer is wrapped in a throttled listener built from n and n2. That listener,
        // not the layer, is registered with the GPS source and later removed in stopTrack().
        NavBrowser.setOverlay(this.binder.owner, new ThrottledListener(NavBrowser.getActiveLayer(this.binder.owner), n, n2, 2));
        GpsSource.addListener(NavBrowser.getOverlay(this.binder.owner));
        return true;
    }
    
    @Override
    public final void stopTrack() {
        if (this.getCurrentTrack() == null) {
            return;
        }
        // Unregistering comes before saving and clearing, so no GPS point arrives for a layer that
        // has already been saved or cleared.
        GpsSource.removeListener(NavBrowser.getOverlay(this.binder.owner));
        NavBrowser.getActiveLayer(this.binder.owner).save(4);
        NavBrowser.setActiveLayer(this.binder.owner, null);
    }
    
    @Override
    public final void startTrack(final String s) {
        // Does nothing unless the map canvas has a layer. The new pending track starts with a
        // "START" point at the map center.
        if (NavBrowser.getMapCanvas(this.binder.owner).layer != null) {
            NavBrowser.setPendingLayer(this.binder.owner, new Track(false, s));
            NavBrowser.getPendingLayer(this.binder.owner).addPoint(NavBrowser.getMapCanvas(this.binder.owner).map.getCenter(), "START");
            NavBrowser.getMapCanvas(this.binder.owner).showTrack(NavBrowser.getPendingLayer(this.binder.owner), false, true);
        }
    }
    
    @Override
    public final void openTrack(final Track layer) {
        NavBrowser.setPendingLayer(this.binder.owner, layer);
        NavBrowser.getMapCanvas(this.binder.owner).showTrack(NavBrowser.getPendingLayer(this.binder.owner), false, false);
    }
    
    @Override
    public final void closeTrack() {
        this.binder.owner.clearPendingLayer();
    }
    
    @Override
    public final Coordinate2 getTrackSettings() {
        return NavBrowser.getMapCanvas(this.binder.owner).map.getCenter();
    }
    
    @Override
    public final boolean saveTrack(final Descriptor descriptor, final Coordinate2 coordinate2) {
        // Uses the global browser instance, not the bound one.
        return NavBrowser.openMapWithLocation(NavBrowser.getInstance(), descriptor, coordinate2, true);
    }
    
    @Override
    public final Descriptor getTrackInfo() {
        return NavBrowser.getMapCanvas(NavBrowser.getInstance()).mapDescriptor;
    }
    
    @Override
    public final void close() {
        DisplayManager.getDisplayCanvas().show(NavBrowser.getMapCanvas(this.binder.owner));
    }
}
