/*
 * Keeps one shared track, globalPois, whose extra points are the POIs shown around the map
 * position. They are gathered from the current track's markers and extra points, the route track's
 * extra points and the tile-backed PoiStorage. The public calls queue CallbackRunnable commands on
 * TaskExecutor, and these return through invoke with an action number in args[0]: 1 removes a POI,
 * 2 adds a waypoint, 3 reloads and 4 resets the renderer. loadPois rebuilds only when the storage
 * area, a track's point count or the map segment has changed, and it records what it saw in the
 * last* fields for the next comparison.
 */
package unnamed;

public final class PoiManager implements TaskQueue, Callback {

    public static PoiManager instance;
    
    /**
     * Shared result track handed to callers as this same object; submit appends to its extra
     * points and loadPois replaces them whole, both under the track's own lock.
     */
    private Track globalPois;
    
    private PoiStorage poiStorage;
    /**
     * Passed to loadArea as its maxDistanceMeters argument, where it bounds how far findEdge steps
     * out from the location; it is not a count of points.
     */
    private int maxPois;
    /**
     * Numbers the waypoints that arrive without a note; it only grows.
     */
    private int waypointCounter;
    private NavState activeTrack;
    
    /**
     * Snapshot of the last rebuild: track references, their extra-point counts and the map
     * segment. hasChanged compares against these, and a null lastSegment forces the next rebuild.
     */
    private Track lastTrackPois;
    private int lastTrackCount;
    private MapDescriptor lastSegment;
    private Track lastWaypointPois;
    private int lastWaypointCount;
    
    /**
     * Action 3, a reload, queued by refreshPois.
     */
    private CallbackRunnable reloadTask = new CallbackRunnable(this, new Object[]{new Integer(3)} );
    /**
     * Action 4, run on the UI thread after a removal or after a reload that changed the point
     * count, to reset the renderer.
     */
    private CallbackRunnable rebuildTask = new CallbackRunnable(this, new Object[]{new Integer(4)} );
    
    /**
     * If PoiStorage creation throws, the error is only logged and poiStorage stays null.
     */
    public PoiManager() {
        new TrackPathBuilder();
        globalPois = new Track(true, null);
        maxPois = 10000;
        waypointCounter = 0;

        try {
            poiStorage = new PoiStorage(AppContext.navContext.translate("pois"));
        } catch (Exception error) {
            Log.logError("ERROR: Creating Global Poi Storage! " + error);
        }
    }
    
    /**
     * Dispatches the commands built by submit, submitLater and the two task fields: args[0] is the
     * action, args[1] the point and args[2] an optional UI runnable. Any exception, a bad cast
     * included, is logged with the action number and then swallowed.
     */
    public final void invoke(Object data) {
        Object[] args = (Object[])data;
        int action = 0;
        
        try {
            action = ((Integer) args[0]).intValue();
            
            switch (action) {
            // Remove: delete from storage, rebuild, queue the UI reset, then reset the renderer
            // directly as well. The renderer is looked up once it is non-null and then cached in
            // activeTrack.
            case 1:
                TrackPoint poi = (TrackPoint) args[1];
                poiStorage.removePoi(poi);
                loadPois();
                GuiMaster.runOnUiThread(rebuildTask);
                
                if( activeTrack!=null ) {
                    activeTrack.reset2();
                } else {
                    activeTrack = AppContext.navContext.getRenderer();
                	
                	if( activeTrack!=null ) {
                		activeTrack.reset2();
                	}
                }
                break;
            case 2:
                TrackPoint point = (TrackPoint) args[1];
                
                // A point with no note gets "Wegpunkt " plus the incremented counter passed to
                // parseDms; the third such point, for example, receives "Wegpunkt 3".
                if (!point.hasNote()) {
                    ++waypointCounter;
                    point.parseDms("Wegpunkt " + waypointCounter);
                }
                
                Track track;

                // While a route track is loaded, the point joins that track instead of the
                // storage, so no tile file is written for it.
                if ((track = AppContext.navContext.getNavigator().getRouteTrack())!=null) {
                  track.addPoint((Coordinate) point);
                } else {
                  poiStorage.addPoi(point);
                }
                
                loadPois();

                // args[2] is the runnable given to submit, run on the UI thread after the rebuild.
                if (args[2] != null) {
                    GuiMaster.runOnUiThread((Runnable) args[2]);
                }
                break;
            case 3:
                // Counts are taken before and after loadPois. The UI rebuild is queued only on the
                // first load (no segment yet) or when the count differs; 12 before and 12 after
                // with a known segment queues nothing.
                boolean firstTime = lastSegment == null;
                Route2 markerList = globalPois.getExtraPoints();
                int currentCount = markerList.size;
                loadPois();
                Route2 markerList2 = globalPois.getExtraPoints();
                int newCount = markerList2.size;
                
                if (firstTime || currentCount != newCount) {
                    GuiMaster.runOnUiThread(rebuildTask);
                }
                return;
            case 4:
                if( activeTrack!=null ) {
                    activeTrack.reset2();
                } else {
                	activeTrack = AppContext.navContext.getRenderer();
                	
                	if( activeTrack!=null ) {
                		activeTrack.reset2();
                	}
                }
                break;
            }
        } catch (Exception error) {
            Log.logError("ERROR: Action " + action + " " + error);
        }
    }

    /**
     * Returns the shared track itself, whose extra points submit and loadPois change under its
     * lock.
     */
    public final Track getWorker() {
        return globalPois;
    }

    /**
     * Clearing lastSegment makes hasChanged report true, so refreshPois queues a reload even when
     * nothing else moved.
     */
    public final void flush() {
        lastSegment = null;
        refreshPois();
    }

    /**
     * Queues action 1, so the POI is removed from storage and the list is rebuilt through
     * TaskExecutor.
     */
    public final void submitLater(final TrackPoint poi, Runnable callback) {
        CallbackRunnable command = new CallbackRunnable(this, new Object[]{new Integer(1), poi, null} );
        TaskExecutor.execute(command);
    }

    /**
     * Does a cheap check on the caller's side and queues the reload only when the storage area, a
     * track's point count or the segment differs from the last rebuild. It returns the shared
     * track as it is now, without waiting for the reload.
     */
    public final Track refreshPois() {
        NavContext app = AppContext.navContext;

        if (app != null && app.getRenderer() != null && app.getNavigator() != null) {
            NavState renderer = app.getRenderer();
            Navigator client = AppContext.navContext.getNavigator();
            Coordinate location = renderer.getLocation();
            Track track = client.getCurrentTrack();
            MapDescriptor position = renderer.getPosition();
            Track waypoints = client.getRouteTrack();
            boolean moved = poiStorage.isAreaLoaded(location) || hasChanged(track, lastTrackPois, lastTrackCount, position) || hasChanged(waypoints, lastWaypointPois, lastWaypointCount, position);

            if (moved) {
                TaskExecutor.execute(reloadTask);
            }
        }
        
        return globalPois;
    }

    /**
     * The point is added to the shared track at once, under its lock, so it shows before the
     * queued action 2 stores it and rebuilds the list.
     */
    public final void submit(final TrackPoint poi, Runnable resetFlag) {
        CallbackRunnable command = new CallbackRunnable(this, new Object[]{new Integer(2), poi, resetFlag} );
        synchronized (globalPois) {
            globalPois.getExtraPoints().add(poi);
        }
        TaskExecutor.execute(command);
    }

    public final void post(Runnable resetFlag) {
        TrackManager.showAddPoint(null, resetFlag);
    }
    
    /**
     * Used by the waypoint list when the same row is shown twice; it opens the point's document
     * and returns that call's result.
     */
    public final boolean cancel(TrackPoint poi) {
        return PoiDrawingPane.openWaypointDoc(poi);
    }
    
    /**
     * True when the segment is null or is not the same object as lastSegment. When both tracks are
     * non-null, only the counts are compared, so a different track with the same count (5 and 5)
     * counts as unchanged. When one is null, a change means the two references differ.
     */
    private boolean hasChanged(Track track, Track previousTrack, int previousCount, MapDescriptor location) {
        if (location == null || location != lastSegment) {
            return true;
        }
        
        if (previousTrack != null && track != null) {
            int newCount = track.getExtraPoints().size;
            
            if (previousCount != newCount) {
                return true;
            } else {
                return false;
            }
        } else if (previousTrack != track) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Rebuilds the shared list. It returns early when there is no context, no renderer or no
     * change; otherwise it records the new snapshot, collects the track and route points, lets the
     * storage load its tile POIs, projects every point and swaps the list in.
     */
    private Track loadPois() {
        try {
            NavContext app = AppContext.navContext;

            if (app == null) {
                return globalPois;
            }

            NavState renderer = app.getRenderer();

            if (renderer == null) {
                return globalPois;
            }
            
            Coordinate location = renderer.getLocation();
            Track track = AppContext.navContext.getNavigator().getCurrentTrack();
            MapDescriptor segment = renderer.getPosition();
            Track recentTrack = AppContext.navContext.getNavigator().getRouteTrack();
            
            boolean hasChanged = poiStorage.isAreaLoaded(location) || hasChanged(track, lastTrackPois, lastTrackCount, segment) || hasChanged(recentTrack, lastWaypointPois, lastWaypointCount, segment);

            if (!hasChanged) {
                return globalPois;
            }
            
            lastTrackPois = track;
            // The counts are stored now so the next hasChanged compares against the sizes this
            // rebuild saw; a null track records 0.
            lastTrackCount = lastTrackPois != null ? lastTrackPois.getExtraPoints().size : 0;
            lastSegment = segment;
            lastWaypointPois = recentTrack;
            lastWaypointCount = lastWaypointPois != null ? lastWaypointPois.getExtraPoints().size : 0;
            // A new list is filled and assigned only at the end, so the shared track keeps its old
            // points until the swap.
            Route2 allMarkers = new Route2();
            globalPois.setProjection(segment);
            
            if (track != null) {
                Object[] markers = track.markers.toArray();
                Route2 entries = track.markers;
                int size = entries.size;

                if (size > 0) {
                    TrackPoint first = (TrackPoint) markers[0];
                    String doc;

                    // tag the first marker with the track's document link
                    if (!first.hasDoc() && (doc = track.getMetadata().getString("doc")) != null && doc.length() > 0) {
                        // The prefix is "doc=", the value and ";", so doc "notes" with title "Hut"
                        // gives "doc=notes;Hut"; the track's file name is given to the new point.
                        String prefix = "doc=" + doc + ";";
                        markers[0] = new TrackPoint(first, prefix + first.getDocTitle(), track.getFileName());
                    }

                    for (int index = 0; index < size; ++index) {
                        allMarkers.add(markers[index]);
                    }
                }

                Route2 extra = track.getExtraPoints();
                Object[] extraArray = extra.toArray();
                int extraSize = extra.size;

                for (int index = 0; index < extraSize; ++index) {
                    allMarkers.add(extraArray[index]);
                }
            }

            if (recentTrack != null) {
                Route2 extraWaypoints = recentTrack.getExtraPoints();
                Object[] recentWaypoints = extraWaypoints.toArray();
                int count = extraWaypoints.size;

                for (int index = 0; index < count; ++index) {
                    allMarkers.add(recentWaypoints[index]);
                }
            }

            // Leaves the storage to reload its tiles only when the location has left its radius or
            // it is dirty; both branches hand its points and this list to MathUtil.addAll.
            poiStorage.loadArea(location, maxPois, allMarkers);
            int totalCount = allMarkers.size;
            Object[] poiArray = allMarkers.toArray();

            // Each point is projected onto the segment set by setProjection above before the list
            // becomes visible.
            for (int index = 0; index < totalCount; ++index) {
                globalPois.projectPoint((TrackPoint) poiArray[index]);
            }

            synchronized (globalPois) {
                globalPois.setExtraPoints(allMarkers);
            }
        } catch (Exception error) {
            Log.logError("ERROR: getPois(...) " + error);
            error.printStackTrace();
        }

        return globalPois;
    }
    
    /**
     * Creates the manager on the first call and returns that same one afterwards; the field is
     * public and can also be assigned directly.
     */
    public static PoiManager getInstance() {
        if (instance == null) {
            instance = new PoiManager();
        }
        return instance;
    }
    
}
