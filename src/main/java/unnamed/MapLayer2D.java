/*
 * Shows a map or atlas level on a canvas and moves the display between maps. It also routes GPS
 * fixes, key input and pointer input to a map view and to the overlays drawn on it: route pane,
 * trail navigator, POI pane, reticle and area rectangle. doNavigate drives each map change: it
 * claims the busy flag, closes the old map through resetMap, installs the new descriptor, creates
 * the view and overlays on first use, scrolls to a point and reapplies zoom and route.
 * onTrackEvent on one side and resetMap and setTrackInternal on the other share the pendingCalls
 * counter and this object's monitor, so a map is only torn down once the fix in progress has
 * finished. The mapClosed and loading flags decide what paintMap draws and which input is handled.
 */
package unnamed;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapLayer2D extends CanvasLayer implements NavState, RouteScreenView {
    /**
     * Finish action handed to logoView both when a zoom animation starts in doNavigate and
     * whenever paintMap draws the focused logo view.
     */
    private Runnable repaintTask = new ExitTask(this);
    /**
     * Non-null while a repeat task exists. startZoomTimer and isKeyRepeated create one only when
     * this is null, and stopZoomTimer, reload and setNavigating clear it.
     */
    private GameTimerTask zoomTask;
    /**
     * Null until the first doNavigate that changes the map builds it along with mapView. The input
     * and paint paths that run once the map is open use it without a null check.
     */
    protected TrackPane routeOverlay;
    private NavigationView navigator;
    /**
     * Receives a target position and the needsLoad flag from updateGps when a fix falls outside
     * the map. resetMap and GPS state 3 clear the target.
     */
    private MapLoader gpsTracker;

    protected PoiDrawingPane trackOverlay;
    /**
     * Set by setTracking when following is requested and by drags longer than 50 px.
     * isPointerReleased consumes it to decide whether a release starts a slide.
     */
    private boolean pendingTap;
    /**
     * True once a release has started a slide or zoom animation. The next press calls close() and
     * clears it, and clearDragging clears it too.
     */
    private boolean panStarted = false;

    /**
     * Read and written through swapBusy. It is true for the duration of a map-changing doNavigate,
     * and isKeyDown swallows keys meanwhile.
     */
    protected boolean busy = false;
    protected LogoScreen logoView;
    protected Zoomable navMode;
    protected MapView mapView;
    /**
     * Outside state last reported to the listener, so the outside-map message is shown or cleared
     * only when the state flips.
     */
    private boolean gpsOutside = false;
    /**
     * Created once, after the first map change, from the first descriptor that
     * MapAtlas.loadAll(131, null) returns.
     */
    private TileLoader infoPanel;
    protected Timer timer;
    /**
     * One entry per atlas level: the current map's resolution ratio to that level's projection.
     */
    private float[] zoomLevels;
    private boolean touchActive;
    /**
     * Same reference as this; getSelf hands it out.
     */
    private MapLayer2D self = this;
    private MapRectangle poiLayer;
    /**
     * Last known position. It is updated by getRouteTo, by getLocation when not tracking, by GPS
     * fixes inside the map and by waypoints that doNavigate scrolls to.
     */
    private Coordinate lastLocation;
    /**
     * The opened document, either a single map or an atlas, while currentMap is the descriptor
     * actually displayed, for example one level of that atlas.
     */
    protected MapDescriptorBase currentTarget;
    protected MapDescriptor currentMap;
    /**
     * True while doNavigate or setTrackInternal installs data; onTrackEvent drops fixes while it
     * is set.
     */
    private boolean loading;
    /**
     * Starts true. doNavigate clears it; resetMap and reload set it. Paint and input handlers do
     * nothing useful while it is true.
     */
    private boolean mapClosed = true;
    /**
     * True when the last state-1 fix fell inside the current map. A zoom within the same atlas
     * keeps it, and hasPosition reports it.
     */
    private boolean followGps;
    private NavView listener;
    /**
     * Re-entry guard for refreshGuarded.
     */
    private boolean updating = false;
    /**
     * Last release position that fell through to the map view as a non-tap release.
     */
    private int[] lastTouch = new int[2];
    /**
     * Count of onTrackEvent bodies in progress. It never exceeds one, because a second call
     * returns while it is positive. Guarded by this object's monitor; the finally block decrements
     * it and notifies waiters in resetMap and setTrackInternal.
     */
    private int pendingCalls = 0;

    /**
     * The screen size comes from the canvas, but when the display is not full the positive
     * MapView2 screen sizes override it. Symbol set 1 needs height above 320 and width above 240.
     * For example, 360x640 gives set 1, while 240x320 gives set 0.
     */
    public MapLayer2D(NavView listener) {
        this.listener = listener;
        this.timer = new Timer();
        this.gpsTracker = new MapLoader(this);
        int h = this.getHeight();
        int w = this.getWidth();
        if (!GuiMaster.fullDisplay) {
            h = (MapView2.screenHeight > 0 ? MapView2.screenHeight : h);
            w = (MapView2.screenWidth > 0 ? MapView2.screenWidth : w);
        }
        MapView2.configure(w, h, (MapDescriptor) null);
        DeviceInfo.getInstance();
        MapSymbols.configure(h > 320 && w > 240 ? 1 : 0);
        this.logoView = new MapTileItem(this, "l_logo.png", (String) null, w, h);
        this.navMode = new ReticlePane();
        this.poiLayer = new MapSearchHandler(this);
    }

    public final Object getData() {
        return null;
    }

    /**
     * The 2D layer is the default view that NavBrowser returns to from other views.
     */
    public final boolean isRoot() {
        return true;
    }

    /**
     * A map is shown only when a descriptor is installed and the map is not closed; isOffRoute
     * returns the opposite.
     */
    public final boolean isVisible() {
        return this.currentMap != null && !this.mapClosed;
    }

    public final boolean isOffRoute() {
        return !this.isVisible();
    }

    public final void reset2() {
        this.repaint();
    }

    /**
     * Stores the location even when there is no view yet, then returns its screen position from
     * the view. Failures are logged and shown, and the method then returns null.
     */
    public final int[] getRouteTo(Coordinate location) {
        try {
            this.lastLocation = location;
            return this.mapView == null ? null : this.mapView.getScreenPosition(location);
        } catch (Exception e) {
            Log.logAndShowException("0060 Set Location falied", e);
            return null;
        }
    }

    /**
     * Scrolls the view to pixel[0], pixel[1] in map pixels. It returns false on failure or when
     * the view refuses, so the caller can fall back to getRouteTo.
     */
    private boolean moveToPixel(int[] pixel) {
        try {
            return this.mapView.tryScrollTo(pixel[0], pixel[1]);
        } catch (Exception e) {
            Log.logAndShowException("0060 Set Location falied", e);
            return false;
        }
    }

    /**
     * Returns 0 when infoPanel is null or the lookup throws; otherwise returns the loader's tile
     * value for the location.
     */
    public final int indexOf(Coordinate location) {
        try {
            return this.infoPanel == null ? 0 : this.infoPanel.tileValueAt(location);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Prefers the view's current location, but caches it only while the reticle is not focused.
     * While tracking, it therefore returns the stored position set by GPS fixes instead of the
     * scrolled view centre.
     */
    public final Coordinate getLocation() {
        if (this.mapView != null) {
            Coordinate location = this.mapView.getLocation();
            if (!this.navMode.isFocused() && location != null && location.isDefined()) {
                this.lastLocation = location;
            }
        }

        return this.lastLocation;
    }

    /**
     * Turns the area rectangle on or off, mirrors the state in the listener's menu and repaints.
     */
    public final void setRecording(boolean recording) {
        this.poiLayer.setFocused(recording);
        this.listener.updateMenuState(recording);
        this.repaint();
    }

    /**
     * When the selected area is too large, this shows the info dialog and switches the rectangle
     * off, so the method then returns false.
     */
    public final boolean isRecording() {
        if (this.poiLayer.isTooLarge()) {
            Dialogs.showInfo("Info - ", "Download-Bereich f\u00fcr Serverkapazit\u00e4t zu gro\u00df (max 50x50km)!");
            this.poiLayer.setFocused(false);
        }

        return this.poiLayer.isFocused();
    }

    public final Coordinate[] getPoints() {
        return new Coordinate[]{this.poiLayer.getFirstPoint(), this.poiLayer.getSecondPoint()};
    }

    public final boolean hasPosition() {
        return this.followGps;
    }

    /**
     * With outside true and a fullscreen listener, the position goes to gpsTracker and the tracker
     * is started. With outside false, the target is cleared. The message in slot 1 is set or
     * cleared (null) only when the outside state actually changes.
     */
    private void updateGps(boolean outside, Coordinate position) {
        if (outside) {
            if (this.listener.isFullscreen()) {
                this.gpsTracker.target = position;
                this.gpsTracker.needsLoad = true;
                this.gpsTracker.start();
            }
        } else {
            this.gpsTracker.target = null;
        }

        if (this.gpsOutside != outside) {
            if (outside) {
                this.listener.showMessage("GPS Position au\u00dferhalb der Karte!", 1);
            } else {
                this.listener.showMessage((String) null, 1);
            }

            this.gpsOutside = outside;
        }

    }

    /**
     * State 1 handles a position, state 2 drops following, and state 3 also stops tracking and
     * resets rotation. Other states do nothing. mapPoint is computed only while a map is open, so
     * inMap is false for a closed map.
     */
    public final void onTrackEvent(GpsSource source, LocationFix fix) {
        if (source != null) {
            Coordinate position = null;
            int state = source.getState();
            if (fix != null) {
                position = fix.getPosition();
            }

            int[] mapPoint;
            if (!this.mapClosed && position != null) {
                mapPoint = this.currentMap.toXyPointInMap(position);
            } else {
                mapPoint = null;
            }

            boolean inMap = mapPoint != null;
            if (inMap) {
                this.lastLocation = position;
            }

            // With no map open and nothing loading, only the outside-map message is cleared.
            if (!this.loading && this.mapClosed) {
                this.updateGps(false, (Coordinate) null);
            } else {
                synchronized (this) {
                    // This check is made under the monitor that resetMap holds while it sets
                    // mapClosed and waits. Either resetMap sees the increment and waits, or this
                    // call sees the closed map and returns. Concurrent fixes are dropped, not
                    // queued.
                    if (this.pendingCalls > 0 || this.mapView == null || this.mapClosed || this.loading) {
                        return;
                    }

                    this.pendingCalls++;
                }

                try {
                    switch (state) {
                        case 1:
                            if (position != null) {
                                // The old value is kept so the change can be undone when the view
                                // is busy below.
                                boolean wasFollowing = this.followGps;
                                this.followGps = inMap;
                                boolean fullscreen = this.listener.isFullscreen();
                                if (!this.followGps) {
                                    this.updateGps(true, position);
                                } else {
                                    this.updateGps(false, position);
                                }

                                // While the view is busy and zoomable, the fix is skipped after
                                // updateGps ran. followGps is restored so that a later fix still
                                // sees the transition.
                                if (this.mapView.isBusy() && this.mapView.isZoomable()) {
                                    if (wasFollowing != this.followGps) {
                                        this.followGps = wasFollowing;
                                    }

                                    return;
                                }

                                // Entering the map while fullscreen switches tracking on
                                // automatically.
                                if (wasFollowing != this.followGps && this.followGps && fullscreen && this.navMode != null) {
                                    this.navMode.setFocused(true);
                                }

                                // Leaving the map stops tracking and resets rotation to
                                // orientation 0.
                                if (!this.followGps) {
                                    if (this.navMode != null) {
                                        this.navMode.setFocused(false);
                                    }

                                    HeadingTracker.setOrientation(0);
                                    this.mapView.onShow();
                                }

                                // The view follows only while tracking. If moveToPixel fails,
                                // getRouteTo recomputes the screen position and stores the
                                // location.
                                if (mapPoint != null && this.navMode.isFocused()) {
                                    if (!this.moveToPixel(mapPoint)) {
                                        this.getRouteTo(position);
                                    }

                                    MapGuiLayer.positionIcon.setState(2);
                                }
                            }

                            return;
                        case 2:
                            // No usable position: clear the outside message and stop following;
                            // the break still runs the finally block.
                            this.updateGps(false, (Coordinate) null);
                            this.followGps = false;
                            break;
                        case 3:
                            // Besides dropping following, this stops tracking, resets rotation and
                            // drops the tracker target.
                            this.updateGps(false, (Coordinate) null);
                            this.followGps = false;
                            if (this.navMode != null) {
                                this.navMode.setFocused(false);
                            }

                            HeadingTracker.setOrientation(0);
                            this.mapView.onShow();
                            this.gpsTracker.target = null;
                            return;
                    }
                } catch (RuntimeException e) {
                    throw e;
                } finally {
                    // Runs on every path after the increment, including the early returns inside
                    // case 1, so waiters in resetMap are released.
                    synchronized (this) {
                        --this.pendingCalls;
                        this.notify();
                    }
                }

            }
        }
    }

    public final int getId() {
        return 0;
    }

    public final void refresh() {
    }

    public final int getMode() {
        return 0;
    }

    /**
     * A null point scrolls to map pixel 0,0. Otherwise the view scrolls to the point's gridX and
     * gridY, which a prior projection onto the current map must have filled.
     */
    public final void applyOverlay(TrackPoint point, boolean animate) {
        if (point == null) {
            this.moveMap(0, 0, animate);
        } else {
            this.moveMap(point.gridX, point.gridY, animate);
        }
    }

    public final boolean isTracking() {
        return this.navMode != null ? this.navMode.isFocused() : false;
    }

    /**
     * Does nothing until the first map change has created the view.
     */
    private void moveMap(int x, int y, boolean animate) {
        if (this.mapView != null) {
            this.mapView.onScroll(x, y, animate);
        }

    }

    /**
     * addTrack and setTrack differ only in the showResult flag that ends up in the ResultTask.
     */
    public final void addTrack(Track track) {
        this.setTrackInternal(track, false, true);
    }

    public final void setTrack(Track track) {
        this.setTrackInternal(track, false, false);
    }

    public final boolean isSaving() {
        return this.routeOverlay != null ? this.routeOverlay.isEditing() : false;
    }

    /**
     * When save is true and the overlay is editing, a MapSettingsTask is started before edit mode
     * is left. Either way, edit mode ends, the snap and selection are reset and the route markers
     * are rebuilt.
     */
    public final void setLocked(boolean save) {
        if (this.routeOverlay != null) {
            if (save && this.routeOverlay.isEditing()) {
                (new MapSettingsTask(this, "")).start();
            }

            this.routeOverlay.setEditMode(false);
            this.routeOverlay.clearSnap();
            this.routeOverlay.resetSelection(0);
            if (this.routeOverlay.getRoute() != null) {
                this.routeOverlay.getRoute().updateMarkers();
            }

            AppContext.instance.getView().repaint();
        }

    }

    /**
     * Current level index of an atlas; a single map reports 0.
     */
    public final int getCount() {
        if (this.currentTarget instanceof MapAtlas) {
            MapAtlas atlas = (MapAtlas) this.currentTarget;
            return atlas.currentIndex;
        } else {
            return 0;
        }
    }

    public final MapDescriptor getPosition() {
        return this.currentMap;
    }

    public final MapDescriptorBase getWaypoints() {
        return this.currentTarget;
    }

    public final Track getTrack() {
        return this.routeOverlay == null ? null : this.routeOverlay.route;
    }

    /**
     * Stops the POI pane following GPS while the key is held. A task is created only when none
     * exists, with the game action, delay 0, period 25 and the final flag true.
     */
    private void startZoomTimer(int action) {
        if (this.trackOverlay != null) {
            this.trackOverlay.setUseGps(false);
        }

        if (this.zoomTask == null && this.timer != null) {
            this.zoomTask = new GameTimerTask(this, action, 0, 25, true);
        }

    }

    /**
     * Returns the task's ran flag, so callers can tell a repeated move from a plain press. GPS use
     * is restored even when no task existed.
     */
    private boolean stopZoomTimer() {
        if (this.trackOverlay != null) {
            this.trackOverlay.setUseGps(true);
        }

        if (this.zoomTask != null && this.timer != null) {
            boolean wasActive = this.zoomTask.ran;
            this.zoomTask.cancel();
            if (this.mapView != null) {
                this.mapView.showDirection = false;
            }
            this.zoomTask = null;
            this.repaint();
            return wasActive;
        } else {
            return false;
        }
    }

    /**
     * Test-and-set under the monitor: it returns the previous value, so only the first caller of
     * doNavigate gets false and proceeds.
     */
    private synchronized boolean swapBusy(boolean newBusy) {
        boolean oldBusy = this.busy;
        this.busy = newBusy;
        return oldBusy;
    }

    /**
     * Entry i holds currentMap.getResolutionRatio for the projection of atlas level i. With no
     * atlas, no current map or no levels, it returns null and leaves the previous array in place.
     */
    private float[] updateZoomLevels() {
        if (this.currentTarget instanceof MapAtlas && this.currentMap != null) {
            MapAtlas atlas = (MapAtlas) this.currentTarget;
            Vector maps = atlas.maps;
            int size = maps.size();
            if (size > 0) {
                this.zoomLevels = new float[size];

                for (int i = 0; i < size; ++i) {
                    this.zoomLevels[i] = (float) this.currentMap
                            .getResolutionRatio(((MapEntry) maps.elementAt(i)).projection);
                }

                return this.zoomLevels;
            }
        }

        return null;
    }

    public final boolean addWaypoint(MapDescriptorBase descriptor, Coordinate waypoint) {
        return this.navigateToChecked(descriptor, waypoint, false);
    }

    /**
     * A nonzero checkEncryption result becomes an exception carrying the buffer text. sneakyThrow
     * rethrows it, like any InterruptedException from doNavigate, without wrapping. Navigation
     * always requests zoom 1 here.
     */
    public final boolean navigateToChecked(MapDescriptorBase descriptor, Coordinate waypoint, boolean zooming) {
        try {
            boolean snap;
            StringBuffer err;
            err = new StringBuffer();
            if (descriptor.checkEncryption(err) != 0) {
                throw new Exception(err.toString());
            }
            snap = this.doNavigate(zooming, descriptor, waypoint, 1);
            return snap;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Transition to a new map.
     */
    public final boolean doNavigate(boolean zooming, MapDescriptorBase requested, Coordinate waypoint, int zoom)
            throws InterruptedException {
        // only one thread running...
        if (this.swapBusy(true)) {
            // A navigation is already running: nothing is changed, and the running call keeps the
            // flag.
            return false;
        }

        // Clears the title first, so the logo shows no stale map name if the change fails.
        this.logoView.setLogoAndTitle((String) null, (String) null);
        MapDescriptor currentDescriptor = null;
        boolean sameMap = false;
        boolean savedFollowGps = this.followGps;
        MapDescriptorBase selectedTarget = this.currentTarget;

        if (requested instanceof MapDescriptor) {
            currentDescriptor = (MapDescriptor) requested;
            // A single map is itself the opened document (getWaypoints), like an atlas below; a
            // level of the open atlas (zoom) leaves the atlas as the document.
            if (!(this.currentTarget instanceof MapAtlas) || requested != ((MapAtlas) this.currentTarget).asMapDescriptor())
            selectedTarget = requested;
        } else if (requested instanceof MapAtlas) {
            // Reopening the same atlas, matched by nickName, restores followGps after resetMap has
            // cleared it.
            if (this.currentTarget != null && requested.nickName.equals(this.currentTarget.nickName)) {
                sameMap = true;
            }

            // With no known location and no waypoint, the index is changed before asMapDescriptor
            // below, so the chosen descriptor reflects it.
            if (this.lastLocation == null && waypoint == null) {
                ((MapAtlas) requested).setIndex(999999);
            }

            if (!requested.equals(this.currentTarget)) {
                selectedTarget = (MapAtlas) requested;
            }

            // Only these two kinds of descriptor set currentDescriptor; the equals call below
            // needs it to be non-null.
            currentDescriptor = selectedTarget.asMapDescriptor();
        }

        // A track point gets its grid coordinates for the target map before containsPoint and
        // toXyPoint2 use it.
        if (waypoint instanceof TrackPoint) {
            Track.projectPointWith((TrackPoint) waypoint, currentDescriptor);
        }

        // The same descriptor as now shown skips the whole reload and only re-anchors at the end.
        if (!currentDescriptor.equals(this.currentMap)) {
            Image image = null;
            float ratio = 0.0F;

            if (zooming) {

				// The zoom animation needs an animation buffer, a scale change beyond 1.3 or below
				// 0.7, and an idle logo view. For example, a ratio of 2.0 animates while 1.1 does
				// not. Computing the ratio uses currentMap, so zooming assumes a map is already
				// open.
				if (logoView.animation != null
						&& ((ratio = (float) currentMap.getResolutionRatio(currentDescriptor)) > 1.3f || ratio < 0.7f)
						&& !logoView.isFocused() && !logoView.animating) {
					// A successful snapshot is animated from scale 1.0 to the ratio. Without one,
					// the animation is marked done and stopped.
					if ((image = mapView.render(1, true, logoView.animation.image, false)) != null) {
						this.mapView.awaitingImages = true;
						this.logoView.animating = true;
						this.logoView.setFinishAction(this.repaintTask);
						this.logoView.startAnimation(image, 1.0F, ratio);
						this.logoView.setFocused(true);
					} else {
						this.logoView.animationDone = true;
						this.logoView.stopAnimation(false);
						this.repaint();
					}
				}
            } else {
                // A plain navigation, not a zoom, drops the level table and stops following and
                // tracking.
                this.zoomLevels = null;
                this.followGps = false;
                this.navMode.setFocused(false);
            }

            this.loading = true;
            // The route stays focused across the reset (closeRoute false) only if the point
            // returned by its refresh lies in the new map. keepState equals zooming, so a zoom
            // keeps followGps, the title and the target.
            if (!this.mapClosed) {
				if (this.routeOverlay != null) {
					TrackPoint pt = this.routeOverlay.refresh();
					if (pt != null && currentDescriptor.containsPoint(pt)) {
						this.resetMap(zooming, false);
					} else {
						this.resetMap(zooming, true);
					}
				} else {
					this.resetMap(zooming, true);
				}
            }

            // Assigned after resetMap, which nulls currentMap. The target captured before the
            // reset restores what a non-zoom reset cleared.
            this.currentMap = currentDescriptor;
            if (selectedTarget != null) {
                this.currentTarget = selectedTarget;
            }

            if (sameMap) {
                this.followGps = savedFollowGps;
            }

            // The title for an atlas appends the type of the current level's entry to the map
            // name.
            MapInfo info = currentDescriptor.getMapInfo();
            MapAtlas atlas = null;
            if (this.currentTarget instanceof MapAtlas) {
                atlas = (MapAtlas) this.currentTarget;
                MapEntry entry = (MapEntry) atlas.maps.elementAt(atlas.currentIndex);
                this.logoView.setLogoAndTitle("l_map.png", info.mapName + " " + entry.type);
            } else {
                this.logoView.setLogoAndTitle("l_map.png", info.mapName);
            }

            // Without a snapshot, the logo view stays on screen while the new map loads.
            if (image == null) {
                this.logoView.setFocused(true);
                this.repaint();
            }

            // Only the first map change builds the view and overlays. The route pane and navigator
            // must exist before applyAutoTrackMode, which reads the route and sets the navigator.
            if (this.mapView == null) {
                this.mapView = new MenuActionHandler(this, currentDescriptor, this.logoView);
                this.routeOverlay = new ProgressListener2(this, this.mapView, MapSymbols.trackColors);
                this.navigator = new NavigationView(this.mapView, MapSymbols.spurColors);
                this.applyAutoTrackMode();
                this.trackOverlay = new PoiDrawingPane();
            } else if (this.isTracking()) {
                // While tracking, the current heading orientation is carried over to the new map.
                this.mapView.setMap(currentDescriptor, HeadingTracker.getOrientation());
            } else {
                this.mapView.setMapData(currentDescriptor);
            }

            if (!zooming) {
                this.mapView.setFocused(true);
                this.listener.setCompass(true);
            }

            // The scroll target is chosen in order: the waypoint if it is inside the map and its
            // pixel is within the map size, then the last location, then the centre. For example,
            // a 4000x3000 map without a usable point scrolls to 2000,1500.
            if (!this.mapView.isAtEnd()) {
                if (waypoint != null && currentDescriptor.containsPoint(waypoint)) {
                    int[] point;
                    if ((point = currentDescriptor.toXyPoint2(waypoint))[0] < currentDescriptor.mapWidth
                            && point[1] < currentDescriptor.mapHeight) {
                        // The scroll is animated only when zooming with an animation buffer
                        // available.
                        boolean animate = false;
                        if (this.logoView.animation != null && zooming) {
                            animate = true;
                        }

                        this.mapView.scrollToAndWait(point[0], point[1], animate);
                        this.lastLocation = waypoint;
                    } else {
                        this.mapView.waitToScrollTo(currentDescriptor.mapWidth / 2, currentDescriptor.mapHeight / 2);
                    }
                } else if (this.lastLocation != null && currentDescriptor.containsPoint(this.lastLocation)) {
                    int[] point;
                    if ((point = currentDescriptor.toXyPoint2(this.lastLocation))[0] < currentDescriptor.mapWidth
                            && point[1] < currentDescriptor.mapHeight) {
                        this.mapView.waitToScrollTo(point[0], point[1]);
                    } else {
                        this.mapView.waitToScrollTo(currentDescriptor.mapWidth / 2,
                                currentDescriptor.mapHeight / 2);
                    }
                } else {
                    this.mapView.waitToScrollTo(currentDescriptor.mapWidth / 2, currentDescriptor.mapHeight / 2);
                }

                this.logoView.stopAnimation(false);
                this.logoView.setFocused(false);
                this.mapClosed = false;
                // Applies the requested zoom to every overlay; the branch below keeps the zoom and
                // scrolls to 0,0.
                this.setZoom2(zoom);
            } else {
                this.logoView.stopAnimation(false);
                this.logoView.setFocused(false);
                this.mapView.waitToScrollTo(0, 0);
                this.mapClosed = false;
            }

            // The route is reinstalled with reloading true so it is projected onto the new map.
            // Its focus is saved and restored around that call.
            if (this.routeOverlay != null && this.routeOverlay.getRoute() != null) {
                boolean focused = this.routeOverlay.isFocused();
                this.routeOverlay.setFocused(false);
                this.setTrackInternal(this.routeOverlay.getRoute(), true, false);
                this.routeOverlay.setFocused(focused);
            }

            if (this.navigator != null) {
                this.navigator.updateRoute(this.currentMap);
            }

            if (this.trackOverlay != null) {
                this.trackOverlay.onLocation(this.currentMap);
            }

            TrackPoint target;
            // If the route's first extra point lies in the map and is titled "Zielpunkt" (any
            // case), the view scrolls there, overriding the scroll above.
            if (this.routeOverlay != null && this.routeOverlay.route != null
                    && (target = this.routeOverlay.route.getFirstExtra(0)) != null
                    && currentDescriptor.containsPoint(target)) {
                String title = target.getDocTitle();
                if (title.equalsIgnoreCase("Zielpunkt")) {
                    this.applyOverlay(target, true);
                }
            }

            this.trackOverlay.applyAnchor();
            this.mapView.awaitingImages = false;
            this.repaint();
            // Loading and busy are released before the level table and listener calls, so those
            // may already start another navigation.
            this.loading = false;
            this.swapBusy(false);
            if (!zooming) {
                // The snapshot buffer is allocated once at logo-view size; the next zoom renders
                // into it.
                if (this.logoView.animation != null && this.logoView.animation.image == null) {
                    this.logoView.animation.image = ImageCanvas.createImage(this.logoView.width,
                            this.logoView.height);
                }

                this.updateZoomLevels();
            }

            if (atlas != null) {
                int mapCount = atlas.maps.size();
                // The listener counts levels from the end. For example, 5 maps at index 1 give 3.
                this.listener.setZoom(mapCount - atlas.currentIndex - 1);
                this.listener.showLayer(this, zooming);
            }

            // Built once, after the first map change.
            if (this.infoPanel == null) {
                MapDescriptorBase[] descriptors;
                try {
                    if ((descriptors = MapAtlas.loadAll(131, (StringBuffer) null)) != null && descriptors.length > 0) {
                        this.infoPanel = new TileLoader(descriptors[0].asMapDescriptor());
                    }
                } catch (Exception e) {
                    // Without elevation data indexOf keeps reporting 0.
                    e.printStackTrace();
                }
            }

            return true;
        } else {
            // Same map: only re-anchor the POI pane and position the waypoint, then release busy
            // and return false.
            if (waypoint != null && currentDescriptor.containsPoint(waypoint)) {
                this.trackOverlay.applyAnchor();
                this.mapView.getScreenPosition(waypoint);
            }

            this.logoView.setFocused(false);
            this.logoView.stopAnimation(false);
            this.swapBusy(false);
            return false;
        }
    }

    /**
     * Only acts on an open map. Turning tracking off clears the icon state, the compass and the
     * selection, and rotates back through the tile-grid animation when the orientation is not 0.
     * Turning it on succeeds only if followGps is true; either call marks a pending tap. The route
     * overlay is unfrozen in every case.
     */
    public final void setTracking(boolean tracking) {
        if (!this.mapClosed) {
            if (this.navMode.isFocused()) {
                if (!tracking) {
                    MapGuiLayer.positionIcon.clearState(2);
                    this.navMode.setFocused(false);
                    this.listener.setCompass(false);
                    this.routeOverlay.resetSelection(0);
                    int orientation;
                    if ((orientation = HeadingTracker.getOrientation()) != 0) {
                        MapSymbols.tileGrid.start(orientation, 0, this.mapView);
                        this.setData(MapSymbols.tileGrid);
                    }

                    this.mapView.refresh();
                }

                this.navMode.isFocused();
            } else {
                boolean follow;
                if ((follow = tracking && this.followGps)) {
                    LineUtil.onRefresh();
                    MapGuiLayer.positionIcon.setState(2);
                }

                this.navMode.setFocused(follow);
                this.listener.setCompass(follow);
                this.pendingTap = true;
            }

            this.routeOverlay.setFrozen(false);
        }
    }

    /**
     * The level argument is not used; preloading is started for the atlas and track with true and
     * 3000.
     */
    private static boolean loadRoute(MapAtlas atlas, int level, Track track) {
        return MapPreloader.tryStartPreload(atlas, track, true, 3000);
    }

    /**
     * Below zoom level 4 on an atlas, a MapLoadTask is run synchronously on the caller's thread.
     * When flag 8 is set and a lower index exists, the preload for the track is started first.
     */
    public final void reset() {
        int zoomLevel;
        if ((zoomLevel = this.getZoomLevel()) < 4 && this.currentTarget instanceof MapAtlas) {
            MapAtlas atlas = (MapAtlas) this.currentTarget;

            int index = atlas.currentIndex;
            MapLoadTask task = new MapLoadTask(this, "Open Zoom Map", atlas, zoomLevel);
            if (index > 0 && (atlas.flags & 8) != 0) {
                loadRoute(atlas, index - 1, this.getTrack());
            }

            task.run();
        }

    }

    /**
     * Above zoom 1, the zoom is halved (4 becomes 2, 3 becomes 1). At zoom 1, the atlas moves one
     * level and navigates as a zoom from the current location, but only when flag 8 is set or
     * SessionTimer.checkFeature(index + 1, true) allows it.
     */
    public final void waitForCompletion() throws InterruptedException {
        if (this.getZoomLevel() > 1) {
            this.setZoom2(this.getZoomLevel() / 2);
            this.repaint();
        } else if (this.currentTarget instanceof MapAtlas) {
            MapAtlas atlas = (MapAtlas) this.currentTarget;

            int index = atlas.currentIndex;
            if ((atlas.flags & 8) != 0) {
                atlas.move(1);
                this.doNavigate(true, atlas.asMapDescriptor(), this.getLocation(), 1);
            } else if (SessionTimer.checkFeature(index + 1, true)) {
                atlas.move(1);
                this.doNavigate(true, atlas.asMapDescriptor(), this.getLocation(), 1);
            }
        }

    }

    /**
     * With flag 8, a non-negative level first starts the preload. Without it, moving to a higher
     * index needs checkFeature, and a refusal hides the logo instead of starting the ZoomTask.
     */
    public final void setZoom(int level) {
        if (this.currentTarget instanceof MapAtlas) {
            MapAtlas atlas = (MapAtlas) this.currentTarget;

            int index = atlas.currentIndex;
            ZoomTask task = new ZoomTask(this, level);
            if ((atlas.flags & 8) != 0) {
                if (level >= 0) {
                    loadRoute(atlas, level, this.getTrack());
                }
            } else if (index < level && !SessionTimer.checkFeature(level, true)) {
                this.logoView.setFocused(false);
                this.logoView.stopAnimation(false);
                this.repaint();
                return;
            }

            task.start();
        }

    }

    /**
     * Projects the track, which may be null, onto the current map and hands it to the navigator.
     * Nothing happens before a map and navigator exist.
     */
    public final void removeTrack(Track track) {
        if (this.currentMap != null && this.navigator != null) {
            if (track != null) {
                track.setProjection(this.currentMap);
            }

            this.navigator.setRoute(track);
            this.navigator.applyAnchor();
        }

    }

    public final void paint(Graphics g) {
        this.paintMap(g);
    }

    /**
     * The logo view replaces the map while it is closed, while a zoom animation runs, or while the
     * logo is focused. Otherwise layers are drawn in order: map, route, navigator, POIs, route
     * highlight, reticle, area rectangle, borders. Any throwable is logged so painting never
     * propagates an error.
     */
    public final void paintMap(Graphics g) {
        try {
            if (this.mapClosed || this.mapView == null || this.logoView.animating) {
                this.logoView.paintFocus(g);
                return;
            }

            if (this.logoView.isFocused()) {
                this.logoView.paintFocus(g);
                this.logoView.setFinishAction(this.repaintTask);
                return;
            }

            int viewX = MapView2.getViewX();
            int viewY = MapView2.getViewY();
            boolean clip;
            // At zoom 1 with forceActive, drawing is bracketed by LineUtil.onShow and onHide.
            if (GuiMaster.forceActive && this.getZoomLevel() == 1) {
                clip = true;
            } else {
                clip = false;
            }

            if (clip) {
                LineUtil.onShow();
            }

            // When the view draws nothing, the last animation frame is shown instead.
            if (!this.mapView.paintFocus(g)) {
                if (this.logoView.animation != null) {
                    this.logoView.animation.drawFrame(g);
                }
                if (clip) {
                    LineUtil.onHide();
                }
            }

            // Overlays are drawn only once the view has tiles, and only then is wrapAround set.
            if (this.mapView.hasTiles()) {
                boolean routePainted = false;
                boolean tracking = this.navMode.isFocused();
                boolean routeFocused;
                if (routeFocused = this.routeOverlay.isFocused()) {
                    routePainted = this.routeOverlay.paintRoute(g, false, viewX, viewY);
                }

                if (this.navigator != null && this.navigator.isFocused()) {
                    if (tracking) {
                        this.navigator.paintRoute(g, false, viewX, viewY);
                    } else {
                        this.navigator.paintCursor(g, viewX, viewY);
                    }
                }

                if (this.trackOverlay != null && this.trackOverlay.isFocused() && !this.routeOverlay.isEditing()) {
                    this.trackOverlay.drawPois(g, viewX, viewY);
                }

                // A drawn route with navigation enabled suppresses the reticle.
                if (routePainted) {
                    this.routeOverlay.paintHighlight(g);
                    if (this.routeOverlay.navEnabled) {
                        tracking = false;
                    }
                }

                ReticlePane reticle;
                // Over a drawn, focused route the reticle is drawn plain; otherwise in full.
                if (tracking) {
                    reticle = (ReticlePane) this.navMode;
                    if (clip) {
                        this.navMode.setFocused(true);
                    }

                    if (routeFocused && routePainted) {
                        reticle.drawPlain(g);
                    } else {
                        reticle.paintFocus(g);
                    }
                }

                if (this.poiLayer.isFocused()) {
                    this.poiLayer.paintFocus(g);
                }

                MapView.drawBorders(g);
                if (clip) {
                    LineUtil.onHide();
                }

                MapView2.wrapAround = true;
                return;
            }

            // Without tiles, the bracket opened above is still closed.
            if (clip) {
                LineUtil.onHide();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Log.logException("0061 Map paint failed!", e);
        }

    }

    /**
     * Canvas game actions UP, LEFT, RIGHT and DOWN (1, 2, 5, 6) start the repeat timer; the key is
     * always reported as handled.
     */
    public final boolean isKeyReleased(int keyCode) {
        int action;
        switch (action = this.getGameAction(keyCode)) {
            case 1:
            case 2:
            case 5:
            case 6:
                this.startZoomTimer(action);
                break;
            default:
                break;
        }
        return true;
    }

    public final boolean isKeyPressed(int keyCode) {
        this.stopZoomTimer();
        return true;
    }

    /**
     * While the view is zoomable or a navigation runs, keys are consumed. FIRE (8) goes to the
     * route editor when it is editing; otherwise it opens the selected POI. Other keys scroll: a
     * positive step recentres the listener and stops tracking, a step of 0 is consumed, and a
     * negative step is not.
     */
    public final boolean isKeyDown(int keyCode) {
        if (this.mapView != null) {
            if (this.mapView.isZoomable() || this.busy) {
                return true;
            } else {
                int action;
                if ((action = this.getGameAction(keyCode)) == 8) {
                    if (this.isSaving()) {
                        this.routeOverlay.gameAction(action, keyCode);
                        return true;
                    } else {
                        return this.isNavigating();
                    }
                } else {
                    int step;
                    if ((step = this.mapView.scrollStep(action, keyCode)) > 0) {
                        this.listener.centerOn(this.getLocation());
                        this.setTracking(false);
                    }

                    return step < 0 ? false : true;
                }
            }
        } else {
            return false;
        }
    }

    public final boolean isNavigating() {
        return this.trackOverlay != null && this.trackOverlay.isFocused() ? this.trackOverlay.openSelected() : false;
    }

    /**
     * Reports 1 before the view exists; afterwards the zoom comes from the static MapView state.
     */
    public final int getZoomLevel() {
        return this.mapView != null ? MapView.getZoom() : 1;
    }

    /**
     * Needs every overlay built by the first map change; the listener is told first, then the view
     * and each overlay.
     */
    public final void setZoom2(int zoom) {
        this.listener.setMode(zoom);
        this.mapView.setZoom(zoom);
        this.routeOverlay.setZoom(zoom);
        this.navigator.setZoom(zoom);
        this.trackOverlay.setZoom(zoom);
        this.navMode.setZoom(zoom);
        this.poiLayer.setZoom(zoom);
    }

    /**
     * Closes an open map and its route. java.util.Timer.cancel leaves the timer unable to schedule
     * further tasks, and the field keeps that same timer.
     */
    public final void reload() {
        if (!this.mapClosed) {
            this.mapClosed = true;
            this.setNavigating(true);
            this.repaint();
        }

        if (this.timer != null) {
            this.timer.cancel();
            this.zoomTask = null;
        }

    }

    public final int size2() {
        return 1;
    }

    public final String toString() {
        return "MapLayer2D";
    }

    static MapLayer2D getSelf(MapLayer2D layer) {
        return layer.self;
    }

    static NavView getListener(MapLayer2D layer) {
        return layer.listener;
    }

    /**
     * Returns mapClosed, true while no map is shown.
     */
    static boolean isActive(MapLayer2D layer) {
        return layer.mapClosed;
    }

    /**
     * serviceRepaints waits for the pending paint; the flag stops a nested call from repainting
     * again.
     */
    static void refreshGuarded(MapLayer2D layer) {
        if (!layer.updating) {
            layer.updating = true;
            layer.repaint();
            layer.serviceRepaints();
            layer.updating = false;
        }

    }

    static int getPendingCalls(MapLayer2D layer) {
        return layer.pendingCalls;
    }

    static boolean clearDragging(MapLayer2D layer, boolean unused) {
        layer.panStarted = false;
        return false;
    }

    /**
     * A full reset, not keeping state. The whole timer is cancelled only if a zoom task exists.
     */
    public final void setNavigating(boolean closeRoute) {
        this.resetMap(false, closeRoute);
        if (this.zoomTask != null) {
            this.timer.cancel();
            this.zoomTask = null;
        }

        this.loading = false;
    }

    public final void clearRoute() {
        this.setNavigating(true);
    }

    /**
     * mapClosed is set first so new GPS calls return early. wait releases the monitor so the
     * pending call can finish, for up to 40 waits of 100 ms (about 4 s). After that the counter is
     * forced to 0 and an error is logged. Interrupts are ignored. keepState keeps followGps, the
     * title, the focus states and the target.
     */
    private synchronized void resetMap(boolean keepState, boolean closeRoute) {
        this.mapClosed = true;
        this.gpsTracker.target = null;
        int retries = 40;

        while (this.pendingCalls > 0 && retries-- > 0) {
            try {
                this.wait(100L);
            } catch (InterruptedException e) {
            }
        }

        if (retries <= 0) {
            this.pendingCalls = 0;
            Log.logError("MapCanvas sync. Error!");
        }

        if (this.mapView != null) {
            this.mapView.reset();
        }

        this.currentMap = null;
        if (!keepState) {
            this.followGps = false;
            this.logoView.setLogoAndTitle((String) null, (String) null);
            this.logoView.animationDone = true;
            this.logoView.setFocused(true);
            if (this.mapView != null) {
                this.mapView.setFocused(false);
            }

            this.navMode.setFocused(false);
            if (closeRoute && this.routeOverlay != null) {
                this.routeOverlay.setFocused(false);
            }

            this.currentTarget = null;
        }

    }

    /** Command "Spur ein/aus" (MapGuiLayer): shows or hides the trail drawn by the navigator. */
    public final void toggleTrail() {
        if (this.navigator != null) {
            this.navigator.setFocused(!this.navigator.isFocused());
            this.repaint();
        }
    }

    /**
     * Mode 0 hides the trail, 1 shows it only while no route is loaded, and 2 shows it. Any other
     * value, or a failed read, leaves it shown.
     */
    private void applyAutoTrackMode() {
        boolean focused = true;

        try {
            PropertyManager properties = PropertyManager.getInstance();
            int mode = properties.getPropertyInt2("auto track mode");
            switch (mode) {
                case 0:
                    focused = false;
                    break;
                case 1:
                    focused = this.routeOverlay == null || this.routeOverlay.getRoute() == null;
                    break;
                case 2:
                    focused = true;
            }
        } catch (Exception e) {
        }

        this.navigator.setFocused(focused);
    }

    /**
     * On a closed map, only clearing (null) has an effect. On an open map, GPS work is awaited
     * like in resetMap but without closing the map, the track is projected and then installed.
     */
    private void setTrackInternal(Track track, boolean reloading, boolean showResult) {
        if (this.mapView == null) {
            return;
        }

        if (this.mapClosed) {
            if (track == null && this.routeOverlay != null) {
                this.routeOverlay.setRoute((Track) null);
                this.routeOverlay.setFocused(false);
            }

        } else {
            this.loading = true;
            synchronized (this) {
                int retries = 40;

                while (this.pendingCalls > 0 && retries-- > 0) {
                    try {
                        this.wait(100L);
                    } catch (InterruptedException e) {
                    }
                }

                if (retries <= 0) {
                    this.pendingCalls = 0;
                    Log.logError("MapCanvas sync. Error!");
                }
            }

            if (this.currentMap != null && track != null) {
                track.setProjection(this.currentMap);
            }

            if (!this.routeOverlay.setRoute(track)) {
                // A rejected route hides an editing or frozen overlay unless reloading; the
                // rotation is reset when not tracking.
                if (!reloading && (this.routeOverlay.isEditing() || this.routeOverlay.isFrozen())) {
                    this.routeOverlay.setFocused(false);
                    if (!this.navMode.isFocused()) {
                        HeadingTracker.setOrientation(0);
                    }
                }

                this.routeOverlay.setEditMode(false);
            } else if (this.currentMap != null && track != null && track.getPointCount() > 0) {

                // Points are sampled every 32nd when there are more than 32, and the last point is
                // checked as well. For example, 100 points test indices 0, 32, 64 and 96, then 99.
                // Only a track touching the map queues a ResultTask.
                MapDescriptor map = this.currentMap;
                Route2 points = track.getPoints();
                int count = points.size;
                int stride = 1;
                if (count > 32) {
                    stride = 32;
                }

                Object[] pointArray = points.getElements();
                boolean visible = false;

                // sample the track points to see whether any lies on the current map
                for (int i = 0; i < count; i += stride) {
                    if (map.containsPoint((Coordinate) pointArray[i])) {
                        visible = true;
                        break;
                    }
                }

                if (!visible) {
                    visible = map.containsPoint((Coordinate) points.get(count - 1));
                }

                if (visible) {
                    TaskExecutor.execute(new ResultTask(this, reloading, track, showResult));
                }
            }

            // A trivial track resets the POI selection to index 0.
            if (track != null && track.isTrivial()) {
                this.trackOverlay.selectedIndex = 0;
            }

            AppContext.instance.getView().repaint();
            this.loading = false;
            // Re-evaluated because mode 1 depends on whether a route is now loaded.
            this.applyAutoTrackMode();
        }
    }

    /**
     * The logo view takes the new size, and device flag 128 adds a logo animation. An open map
     * resizes its view; a size the map rejects closes the map, shows a dialog and rethrows.
     */
    public final void update() {
        super.update();
        int width = this.getWidth();
        int height = this.getHeight();

        this.logoView.height = height;
        this.logoView.width = width;
        if (DeviceInfo.getInstance().hasFlag(128)) {
            this.logoView.animation = new LogoAnimation(this.logoView, null);
        }

        if (this.mapView != null && !this.mapClosed) {
            try {
                this.mapView.setSize(width, height);
            } catch (IllegalArgumentException e) {
                this.setNavigating(true);
                this.repaint();
                Dialogs.showBackDialog("Display", "Die aktuelle Karte unterst\u00fctzt nicht die Displayabmessungen!");
                throw e;
            }
        } else {
            MapView2.configure(width, height, (MapDescriptor) null);
        }

    }

    /**
     * Refused on a closed map or while the route is edited or frozen. Unlike startZoomTimer, the
     * task gets the raw key code with delay 750 and period 25.
     */
    public final boolean isKeyRepeated(int keyCode) {
        if (this.mapClosed) {
            return false;
        } else if (!this.routeOverlay.isEditing() && !this.routeOverlay.isFrozen()) {
            if (this.trackOverlay != null) {
                this.trackOverlay.setUseGps(false);
            }

            if (this.zoomTask == null && this.timer != null) {
                this.zoomTask = new GameTimerTask(this, keyCode, 750, 25);
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * A press during a slide or zoom animation from the previous release first calls close(). The
     * area rectangle sees every press; the route editor only those the view accepts.
     */
    public final boolean isPointerPressed(int x, int y) {
        if (this.mapClosed) {
            return false;
        } else {
            if (this.panStarted) {
                this.close();
            }

            this.touchActive = false;
            this.panStarted = false;
            if (this.poiLayer.isFocused()) {
                this.poiLayer.onPointerPressed(x, y);
            }

            if (this.mapView.onPointerPressed(x, y)) {
                if (this.routeOverlay.isFocused() && this.routeOverlay.isEditing()) {
                    this.routeOverlay.onPointerPressed(x, y);
                }

                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * There are three outcomes: the area rectangle takes the release; or, when not tracking after
     * a repeated key or a long drag, a slide may start; or the release is treated as a tap or a
     * plain release.
     */
    public final boolean isPointerReleased(int x, int y) {
        if (this.mapClosed) {
            return false;
        } else {
            Coordinate location = this.getLocation();
            this.listener.centerOn(location);
            this.trackOverlay.setUseGps(true);
            boolean timerWasActive = this.stopZoomTimer();
            if (this.poiLayer.isFocused() && this.poiLayer.onPointerReleased(x, y)) {
                this.repaint();
                return true;
            } else if (!this.navMode.isFocused() && (timerWasActive || this.pendingTap)) {
                this.pendingTap = false;
                // A slide starts only after a drag (no timer run) on an unrotated map, with getX
                // or getY above 0.1 in absolute value.
                if (!timerWasActive && this.mapView != null && HeadingTracker.getOrientation() == 0) {
                    float speedX = Math.abs(this.getX());
                    float speedY = Math.abs(this.getY());
                    if (speedX > 0.1F || speedY > 0.1F) {
                        float dx = (float) (x - canvas.startX);
                        float dy = (float) (y - canvas.startY);
                        if (!this.panStarted) {
                            this.panStarted = true;
                            this.trackOverlay.setUseGps(false);
                            boolean horizontal = dx * dx > dy * dy;
                            float step;
                            // step is speed times 0.4, capped at 2, then divided by the zoom. For
                            // example, 3 at zoom 2 gives 0.6, while 10 gives 2 / 2 = 1.
                            if ((horizontal ? speedX : speedY) * 0.4F > 2.0F) {
                                step = 2.0F / MapView.getZoom();
                            } else {
                                step = (horizontal ? speedX : speedY) * 0.4F / MapView.getZoom();
                            }

                            int originX = MapView.getOriginX();
                            int originY = MapView.getOriginY();
                            long startTime = Animation.now() - 30L;
                            int halfWidth = GuiMaster.getScreenWidth() / 2;
                            this.setData(new SlideAnimation(this, 0, 0, 0, 0, 20, 600, 2, true, startTime, step,
                                    halfWidth, horizontal, dy, dx, originX, originY));
                        }
                    }
                }

                return true;
            } else {
                if (this.routeOverlay.isFocused() && this.routeOverlay.isEditing()) {
                    this.routeOverlay.onPointerReleased(x, y);
                    this.repaint();
                    return true;
                }

                int startX = canvas.startX;
                int startY = canvas.startY;
                // A tap is a release within 40 px of canvas.startX and canvas.startY on both axes.
                if (Math.abs(startX - x) < 40 && Math.abs(startY - y) < 40) {
                    // map the tap into the unrotated screen
                    int tapX = x;
                    // Maps the tap back into unrotated screen space. Orientation 3 mirrors both
                    // axes, so (40,100) on 240x320 becomes (200,220); orientations 5 and 6 swap
                    // the axes.
                    switch (HeadingTracker.getOrientation()) {
                        case 3:
                            x = MapView2.screenWidth - x;
                            y = MapView2.screenHeight - y;
                            break;
                        case 5:
                            x = MapView2.screenHeight - y;
                            y = tapX;
                            break;
                        case 6:
                            x = y;
                            y = MapView2.screenWidth - tapX;
                            break;
                        default:
                            break;
                    }

                    // A POI hit opens it; otherwise a zoom animation toward the tapped point in
                    // view coordinates starts on an unrotated map.
                    if (this.trackOverlay.scaleCoord(x, y)) {
                        this.trackOverlay.openSelected();
                    } else if (!this.navMode.isFocused() && this.currentMap != null
                            && HeadingTracker.getOrientation() == 0) {
                        int targetX = MapView2.getViewX() + x;
                        int targetY = MapView2.getViewY() + y;
                        if (!this.panStarted) {
                            this.panStarted = true;
                            int originX = MapView.getOriginX();
                            int originY = MapView.getOriginY();
                            int zoomLevel = this.getZoomLevel();
                            this.trackOverlay.setUseGps(false);
                            this.setData(new ZoomAnimation(this, 0, 0, 0, 0, 40, 600, 2, true, targetX, originX,
                                    zoomLevel, targetY, originY, this.mapView));
                        }
                    }

                    return true;
                }

                // A release outside a tap stops tracking unless touchActive is set; otherwise it
                // goes to the view.
                if (this.navMode.isFocused() && !this.touchActive) {
                    this.setTracking(false);
                } else {
                    this.mapView.onPointerReleased(x, y);
                }

                this.lastTouch[0] = x;
                this.lastTouch[1] = y;
                return false;
            }
        }
    }

    /**
     * Ignored while tracking. A drag more than 50 px (2500 squared) from the press start cancels
     * the repeat timer and marks a pending tap, so the release may start a slide.
     */
    public final boolean isPointerDragged(int x, int y) {
        if (!this.mapClosed && !this.navMode.isFocused()) {
            this.trackOverlay.setUseGps(false);
            this.mapView.onPointerDragged(x, y);
            if (this.routeOverlay.isFocused() && this.routeOverlay.isEditing()) {
                this.routeOverlay.onPointerDragged(x, y);
            } else if (2500 < MathUtil.squaredDistance(canvas.startX, canvas.startY, x, y)) {
                if (this.zoomTask != null) {
                    this.stopZoomTimer();
                }

                this.pendingTap = true;
            }

            return false;
        } else {
            return false;
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the original Throwable is thrown unchanged; callers write
        // throw around the call only to end control flow.
        throw (T) thrown;
    }
}
