/*
 * Holds one track as an ordered list of track points (trackSection) and a second list of extra
 * points such as waypoints (pointsSection), together with bounding corners, key/value metadata,
 * start/end markers and an elevation profile. Points come from the text parser, the binary reader
 * or the GPX importer, and from live fixes that onFixUpdated passes to addPoint; addPoint also
 * trims to maxPoints, marks segment gaps, drops speed outliers and triggers autosave. Once a
 * MapDescriptor projection is set, points get grid coordinates, and the parser and setProjection
 * thin the points for display. getProfile and smoothProfile derive distance, ascent and descent
 * and rewrite the profile samples. lock and unlock only do anything on read-only tracks, and the
 * static filter state is shared by all instances.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Calendar;
import java.util.Date;

import lombok.SneakyThrows;

final public class Track implements FixListener 
{
    /**
     * Packed elevation samples from encodeSample: altitude in the bits above bit 17 and distance/4
     * in the low 17 bits. parseTrackText fills it only when it is empty at the start of a parse.
     */
    public Route2 encodedSamples = new Route2();
    /**
     * Vec2 samples of (distance, altitude); once smoothProfile has run, each y holds the running
     * ascent up to that sample rather than the altitude.
     */
    private Route2 profile = new Route2();

    /**
     * Start/End labels built by parseTrackText (one pair per segment) and replaced by
     * updateMarkers.
     */
    public Route2 markers = new Route2();
    public boolean circular;
    public boolean readOnly = false;
    /**
     * scheduleSave queues a task only while this is true and clears it when it does;
     * markSavePending sets it again.
     */
    private boolean savePending = true;
    /**
     * Lock object used by lock/unlock, and only for read-only tracks.
     */
    public final LoadingLock events = new LoadingLock();

    /**
     * The main section; write chooses the header from its index (1 gives "[points]", 2 gives
     * "[track]"), and readBinary overwrites that index from the stream.
     */
    private BoundingBox trackSection = new BoundingBox(this, 2);
    /**
     * Section whose point list holds the extra points (waypoints and noted points) kept apart from
     * the track line.
     */
    private BoundingBox pointsSection = new BoundingBox(this, 1);

    private MapDescriptor projection = null;
    
    // -----------------------------------
    // Locale Vars
    private String fileName = null;

    /**
     * Shared by all instances; each constructor adds one (the single-point constructor through the
     * one it delegates to), and toString prints it.
     */
    private static int refCount = 0;

    /**
     * Created once by getRecorder and reused on later calls.
     */
    private LocationThrottle recorder = null;
    private boolean autoSave;
    /**
     * Points added since the last autosave; reset only when a save is actually started.
     */
    private int pointsSinceSave;
    /**
     * Time of the last autosave in milliseconds; 0 until addPoint first sees autosave enabled.
     */
    private long lastSaveTime;
    
    private boolean useFilter;
    
    // Position caching
    private boolean fastLookup;
    /**
     * Index given to setFastLookup; getDistanceAlong uses it as a start point for fast lookup or
     * as a display-list index otherwise.
     */
    private int fixedIndex;
    /**
     * Last position passed to getDistanceAlong; a repeat of it skips the search.
     */
    private Coordinate lastQuery;
    /**
     * Result of the last findNearestIndex scan; -1 (also stored when nothing was found) disables
     * the cache check.
     */
    private int cachedNearest = -1;
    
    
    // -----------------------------------
    // Various member
    public float distance;
    public float ascent;
    public float descent;
    public boolean showRaw;
    public boolean packed;

    /**
     * Number of track points already on disk; write appends from this index in autosave mode and
     * then sets it to the written size.
     */
    private int savedCount;
    /**
     * Same as savedCount for the extra points, counting markers that write skipped.
     */
    private int savedSecondaryCount;
    /**
     * Set to 4 by save and read by other classes through getModeOf.
     */
    private int mode = 4;
    
    // Temp Vars
    public int lastIndex = -1;
    public TrackPoint minSpeedPoint;
    public TrackPoint maxSpeedPoint;
    public TrackPoint highlightPoint;
    private int loadedCount;
    private TrackPoint extraPoint;
    /**
     * Upper limit on track points for addPoint; 0 means no limit. Only createAutoTrack sets it.
     */
    private int maxPoints;
    /**
     * Number of further points addPoint still checks for a gap after markNewSegment; each close
     * point lowers it by one.
     */
    private int segmentCounter;
    /**
     * Finest projection resolution used for a full reload so far; starting at Double.MAX_VALUE
     * makes the first projection compare smaller.
     */
    private double lastDistance = Double.MAX_VALUE;
    /**
     * Speed of the last accepted step in the outlier filter of addPoint; starts at 100, so the
     * first measured step only has to exceed 40 to count as an outlier.
     */
    private double lastSpeed = 100.0;
    /**
     * Number of consecutive accepted steps; decides how many recent points an outlier removes and
     * when a fast step is accepted after all.
     */
    private int zigzagCount;

    /** Point to center on when the track is shown next; consumed by NavBrowser. */
    public TrackPoint startPoint;
    private boolean closed;

    // Point Filter
    private static final int DPP_SQUARED_DIST_THRESHOLD = 4;
    
    private static final int MAX_RECENT_SEGLENGTH = 10;

    private static int[] scratchTriplet = new int[3];
    /**
     * filterPoint state is static, so it is shared by every track and every list passed to it;
     * recentCount counts the points removed in the current run of straight points.
     */
    private static int recentCount;
    /**
     * Points removed by filterPoint in the current run; each new candidate segment is checked
     * against all of them, and at 10 entries the run restarts.
     */
    private static TrackPoint[] recentPoints = new TrackPoint[MAX_RECENT_SEGLENGTH];


    public final boolean isReadOnly()
    {
        return this.readOnly;
    }

    /**
     * Total lock
     */
    public final void lock()
    {
        // Writable tracks do no locking at all, so their lists are only protected by the
        // synchronized methods.
        if (readOnly) events.acquire(this);
    }

    public final void unlock()
    {
        if (readOnly) events.release(this);
    }

    public final void setAutoSave(boolean on)
    {
        autoSave = on;
    }

    /**
     * Use pre-defined Projection, and project Points on the Fly
     */
    public final synchronized boolean setProjection(MapDescriptor newProjection)
    {

        // A null projection changes nothing and reports false; every other call reports true.
        if (newProjection==null) return false;
        
        MapDescriptor oldProjection = this.projection;
        
        this.projection = newProjection;
        
        // The new projection is stored before this check, so a repeated or first call with no
        // points only records it.
        if (newProjection == oldProjection || trackSection.points == null) return true;

        // Writable tracks are filtered for display: a finer resolution reloads the file so the
        // parser thins at the new scale, a coarser one re-thins the points already in memory.
        if (!readOnly) 
        {
            double zoomedDistance;
            zoomedDistance = newProjection.getMapInfo().resolution;
            
            // For example, going from resolution 5.0 to 2.0 gives 2.0 < 5.0 and a reload; going
            // back to 5.0 keeps lastDistance at 2.0 and takes the in-memory branch.
            if (oldProjection == null || zoomedDistance < lastDistance)
            {
                lastDistance = zoomedDistance;
                trackSection.fallbackPoints = null;
                
                // When the reload fails, execution goes on to the code after the branches and
                // still re-projects the extra points and the corners.
                if (reload(false)) return true;
            }
            else
            {
                // Project raw points, and filter
                
                Route2 points = trackSection.points;
                int size = points.size;
                Object object[] = trackSection.points.getElements();

                // dumb filter
                TrackPoint lastPoint = null;

                // The thinned copy goes to fallbackPoints, which getDisplayPoints returns instead
                // of the raw points unless showRaw is set.
                trackSection.fallbackPoints = new Route2();

                    
                // Project Track Points - skip near-duplicates
                for (int n = 0; n < size; n++ )
                {
                     TrackPoint tp = (TrackPoint) object[n];

                     // projectPoint ignores null, so the null check after it still holds.
                     projectPoint(tp);

                     if (tp!= null)
                     {
                         // tolerance 16 pixels
                         if (lastPoint == null || tp.distanceTo(lastPoint) > 16)
                         {
                             lastPoint = tp;
                             trackSection.fallbackPoints.add(tp);
                             
                             // On large tracks each kept point also lets filterPoint remove the
                             // previous one when the last three are nearly in line.
                             if (size > 300) filterPoint(trackSection.fallbackPoints);
                         }
                     }
                }

            }


	    }
        else
        {
            // Re-project points
            Route2 points = trackSection.points;
            int size = points.size;
            Object object[] = trackSection.points.getElements();

            // Read-only tracks keep every point and only get new grid coordinates.
            for (int n = 0; n < size; n++ ) projectPoint((TrackPoint) object[n]);
        }
        
        // Extra points, extraPoint and both corners are re-projected on every path that does not
        // return early.
        Route2 points = pointsSection.points;
        int size = points.size;
        Object list[] = pointsSection.points.getElements();

        for (int n = 0; n < size; n++ ) projectPoint((TrackPoint) list[n]);

        // Project Extrapoint
        if (extraPoint != null) projectPoint(extraPoint);

        // Project Extends
        projectPoint(trackSection.minCorner);
        projectPoint(trackSection.maxCorner);

        return true;
    }

    public final MapDescriptor getProjection()
    {
        return this.projection;
    }

    
    /**
     * Creates an empty track with a fresh metadata map and no points loaded.
     */
    public Track(boolean readOnly, String url)
    {
        this.readOnly = readOnly;
        this.trackSection.bounds = new PropertyMap();
        this.fileName = url;
        refCount++;
    }
        
    /**
     * Load Track
     */
    public Track(boolean readOnly, int type, InputStream in, boolean hp) 
    throws IOException, GpsException 
    {
        this(readOnly, type, in, hp, null);
    }

    /**
     * Reads the stream in the form given by type: 2 is the text form, 3 is a GPX import, any other
     * value the binary form.
     */
    private Track(boolean readOnly, int type, InputStream in, boolean headerOnly, MapDescriptor newProjection)
    throws IOException, GpsException
    {
        this.projection = null;
        if (this.projection != null) lastDistance = this.projection.getMapInfo().resolution;

        this.readOnly = readOnly;

        if (type == 2) parseTrackText(in, headerOnly, null, true);
        else if (type == 3) importStream(in);
        else readBinary(in);

        refCount++;
    }

    /**
     * A track holding just the given point.
     */
    public Track(TrackPoint point)
    {
        this(false, (String) null);
        addPoint(point, null, false);
    }

    /**
     * Loads the named file during construction; the packed flag is set when the name contains
     * ".pk".
     */
    public Track(boolean readOnly, String url, boolean throwException)
    {
         this.readOnly = readOnly;
         load(url, throwException, null, true);
         if (url != null && url.indexOf(".pk") != -1) this.packed = true;

         refCount++;
    }


    /**
     * Decided from the current file name alone, so it can differ from the packed field after
     * setFileName.
     */
    public final boolean isPacked()
    {
        if (fileName != null && fileName.indexOf(".pk") != -1) return true;
        else return false;
    }
    
    /**
     * The count shown is the shared constructor count, not a per-track number.
     */
    public final String toString()
    {
        StringBuffer sb = new StringBuffer();

        sb.append(this.fileName);
        sb.append(" ref(");
        sb.append(refCount);
        sb.append(") ");
        
        return sb.toString();
    }


    /**
     * Creates Auto-Track, if enabled
     */
    public static Track createAutoTrack()
    {
        // An auto track is made only when both properties are nonzero; a negative length gives an
        // unbounded track, and any exception while reading the properties yields null.
        try
        {
            int autoTrackLength = PropertyManager.getInstance().getPropertyInt2("auto track length");
            int autoTrackMode   = PropertyManager.getInstance().getPropertyInt2("auto track mode");

            if (autoTrackLength != 0 && autoTrackMode != 0)
            {
                // Created read-only, so lock/unlock are active, and without autosave; it has no
                // file name.
                Track track = new Track(true, null);

                track.setAutoSave(false);

                if (autoTrackLength > 0) track.maxPoints = autoTrackLength;

                return track;
            }
        }
        catch (Exception ex)
        {
            // fall through to return null
        }

        return null;
    }

    public final FixListener getRecorder()
    {

        // The recorder is built on first use from the interval properties (seconds turned into
        // milliseconds) and later calls return the same one, so later property changes are not
        // picked up.
        if (recorder==null)
        {
            int recordIntervalMs = PropertyManager.getInstance().getPropertyInt2("record intervall seconds") * 1000;
            int recordDistance = PropertyManager.getInstance().getPropertyInt2("record intervall meters");
            
            // Read here only; onFixUpdated passes it to addPoint as the auto flag that enables the
            // outlier filter.
            useFilter = PropertyManager.getInstance().getPropertyBoolean("use filter");
            
            recorder = new TrackTouchHandler(this, this, recordIntervalMs, recordDistance, 0.0F, 1000.0F, this);
        }
         
        return recorder;
    }   

    
    
    // -----------------------------------
    // Getters and Setters
    
    // FixSource
    public final int getId()
    {
        // Fixed identifier of this track as a fix source.
        return 2;
    }

    // -----------------------------------
    
    public final String getFileName()
    {
        return this.fileName;
    }

    public final void setFileName(String url)
    {
        this.fileName = url;
    }

    public final TrackPoint getStartPoint()
    {
        // Returns the minimum bounding corner, which addPoint and the parsers extend, not the
        // first recorded point.
        return this.trackSection.minCorner;
    }

    public final TrackPoint getEndPoint()
    {
        return this.trackSection.maxCorner;
    }

    /**
     * extraPoint, when set, counts as one more point after the track points; getTrackPoint2
     * returns it for indices past the list.
     */
    public final int getPointCount()
    {
        if (extraPoint != null)
        {
            return this.trackSection.points.size + 1;
        }
        else
        {
            return this.trackSection.points.size;
        }
    }

    /**
     * Count "Points"-Entries (e.g. Waypoints)
     */
    public final int getExtraCount()
    {
        // Counts every entry of the extra list, markers included.
        if (this.pointsSection != null) return this.pointsSection.points.size;
        else
        {
            return 0;
        }
    }

    /**
     * Returns the first extra point, or null when the extra list is empty.
     */
    public final TrackPoint getFirstExtra(int expectedType)
    {
        if (this.pointsSection != null && this.pointsSection.points.size > 0) return (TrackPoint)this.pointsSection.points.get(0);
        else
        {
            return null;
        }
    }

    /**
     * Track points plus extraPoint plus extra points; save, saveAsync and scheduleSave use it to
     * decide whether there is anything to write.
     */
    public final int getTotalCount()
    {
        return this.getExtraCount() + this.getPointCount();
    }
    
    /**
     * Get Track point
     */
    public final TrackPoint getTrackPoint2(int n)
    {
        // Any index at or past the track list size returns extraPoint when one is set, whatever
        // its value; without extraPoint such an index throws IllegalArgumentException.
        try 
        {
            lock();
            
            if (n >= this.trackSection.points.size)
            {
                if (this.extraPoint != null)
                {
                    return this.extraPoint;
                }
                else
                {
                    String[] args = new String[]{ "" + n, ""+(getPointCount() - 1)};
                    // The message carries the requested index and the highest valid index.
                    String param = PathUtil.interleave("0086 getTrackPoint(nr=@) argument out of range, max:  @", args);

                    throw new IllegalArgumentException(param);
                }
            }
            else
            {
                // Negative indices are passed on to Route2.get unchecked.
                return (TrackPoint) this.trackSection.points.get(n);
            }
        }
        finally
        {
            unlock();
        }
    }

    public final Route2 getPoints()
    {
        return this.trackSection.points;
    }

    /**
     * Points for Display (filtered points, when available)
     */
    public final Route2 getDisplayPoints()
    {
        if (showRaw || trackSection.fallbackPoints == null) return trackSection.points;
        else return trackSection.fallbackPoints;
    }
    
    public final Route2 getExtraPoints()
    {
        return pointsSection.points;
    }

    public final void setExtraPoints(Route2 points)
    {
        this.pointsSection.points = points;
    }

    public final TrackPoint getExtraPoint()
    {
        return this.extraPoint;
    }

    /**
     * Only the source is locked; each point goes through the target's addPoint, so its limit,
     * segment check and autosave apply, and the same TrackPoint objects end up in both tracks with
     * their note names set to the target's file name.
     */
    public static void copyPoints(Track from, Track to)
    {
        from.lock();
        
        try
        {
            Route2 points = from.trackSection.points;
            
            Object varargs[] = points.getElements();
            
            int size = points.size;
            
            for (int i = 0; i < size; i++)
            {
                TrackPoint trackpoint = (TrackPoint)varargs[i];
                to.addPoint(trackpoint, null, false);
            }

        }
        catch (Exception exception)
        {
            throw exception;
        }
        finally
        {
            from.unlock();
        }
        
    }

    public final PropertyMap getMetadata()
    {
        return this.trackSection.bounds;
    }


    /**
     * True when the track holds a single point in all: one track point, one extra point, or
     * exactly one of each.
     */
    public final boolean isTrivial()
    {
        boolean result = false;

        int p1_size, p2_size;

        p1_size = this.trackSection.points.size;
        p2_size = this.pointsSection.points.size;

        if ((p1_size == 1 && p2_size == 0) ||
            (p1_size == 1 && p2_size == 1) ||
            (p1_size == 0 && p2_size == 1))
            result = true;

        return result;
    }


    /**
     * Check the next points for a gap, which starts a new segment
     */
    public final void markNewSegment()
    {
        // Arms the gap check of addPoint for the next 10 points; an empty track is left unarmed.
        if (trackSection.points.size > 0) segmentCounter = 10;
    }



    public final void addPoint(Coordinate pnt, String name, boolean auto)
    {
        // The corners are widened before the lock is taken; the flags say whether each corner
        // moved, so only a changed corner is re-projected.
        boolean extendNW = this.trackSection.minCorner.extendNorthWest(pnt);
        boolean extendSE = this.trackSection.maxCorner.extendSouthEast(pnt);
        boolean isNew = false;
        TrackPoint encPoint;

        // A TrackPoint is stored as it is, not copied, and its note name is overwritten with this
        // track's file name; other coordinates are wrapped in a new TrackPoint.
        if (pnt instanceof TrackPoint)
        {
            encPoint = (TrackPoint) pnt;

            if (encPoint.note != null) encPoint.note.name = this.fileName;
        }
        else
        {
            encPoint = new TrackPoint(pnt, name, this.fileName);
        }

        try
        {
            lock();
            
            // Oldest points are dropped until there is room; getPointCount includes extraPoint, so
            // with maxPoints 500 and 499 points plus extraPoint one point is dropped before the
            // new one is added.
            while (maxPoints > 0 && this.getPointCount() >= this.maxPoints)
            {
                this.trackSection.points.removeAt(0);
            }

            if (projection != null)
            {
                if (extendNW) projectPoint(trackSection.minCorner);
                if (extendSE) projectPoint(trackSection.maxCorner);

                projectPoint(encPoint);
            }

            // Points for which isNotCommand is true go to the extra list and skip the gap check
            // and outlier filter, because those read the track list.
            if (encPoint.isNotCommand())
            {
                pointsSection.points.add(encPoint);
            }
            else
            {
                // While the gap check is armed, a point within 200 of the last track point by
                // greatCircleDistance uses up one check; a larger gap tags this point as a new
                // segment, disarms the check and forces an autosave through isNew.
                if (segmentCounter > 0 && trackSection.points.size > 0)
                {
                    TrackPoint last = ((TrackPoint) trackSection.points.lastElement());

                    // Compare New Gap 
                    if (last.greatCircleDistance(encPoint) < 200.0)
                        segmentCounter--;

                    // Gap to big
                    else
                    {
                        segmentCounter = 0;
                        encPoint.note = PointNote.parse("#CMDNewSegment");
                        isNew = true;
                    }

                    // While the gap check runs, the outlier filter is skipped for that point.
                    auto = false;
                }

                this.trackSection.points.add(encPoint);
            }

            // Outlier filter: compares the last two points, and only when neither has a note.
            if (auto)
            {
                int size = this.trackSection.points.size;

                if (size > 1)
                {
                    TrackPoint pt = (TrackPoint) this.trackSection.points.get(size - 1);
                    TrackPoint prev = (TrackPoint) this.trackSection.points.get(size - 2);

                    if (!pt.hasNote() && !prev.hasNote())
                    {
                        // Without timestamps on both points the time difference is 0 and the speed
                        // below is just the scaled distance of the step.
                        long diff = pt.time > 0L && prev.time > 0L ? pt.time - prev.time : 0L;
                        double speed = diff > 0L ? pt.scaledDistance(prev) / diff : pt.scaledDistance(prev);

                        if (speed != 0.0)
                        {
                            // Outlier: drop the recent points
                            if (speed > 70.0 || this.lastSpeed > 70.0 && speed > 40.0)
                            {
                                if (this.zigzagCount < 5)
                                {
                                    // Removes zigzagCount+1 recent points, newest index first so
                                    // lower indices stay valid; with more than 5 points the newest
                                    // point is kept (size 10, zigzagCount 2 removes indices 8, 7
                                    // and 6), with 5 or fewer the newest is removed too.
                                    for (int i = 1; i <= this.zigzagCount + 1; i++)
                                    {
                                        int n = size > 5 ? (size - 1 - i) : (size - i);

                                        if (n >= 0 && !((TrackPoint) this.trackSection.points.get(n)).hasNote())
                                            this.trackSection.points.removeAt(n);
                                    }
                                }
                                else
                                {
                                    // After 5 or more accepted steps an outlier is not removed;
                                    // its speed becomes the new reference instead.
                                    this.lastSpeed = speed;
                                }
                                // Any outlier restarts the count at 1, so a following outlier
                                // removes two points.
                                this.zigzagCount = 1;
                            }
                            else
                            {
                                this.lastSpeed = speed;
                                this.zigzagCount++;
                            }
                        }
                    }
                }
                else
                {
                    // A track with a single point still counts this as an accepted step.
                    this.zigzagCount++;
                }
            }
        }
        finally
        {
            unlock();
        }

        // Autosave runs after the lock is released and only for a file name that is not blank; the
        // counters keep growing until a save is actually started.
        if (this.autoSave)
        {
            boolean saveDue = false;

            this.pointsSinceSave++;
            if (this.lastSaveTime == 0L)
                this.lastSaveTime = System.currentTimeMillis();
            try
            {
                // A save is due when the points since the last save reach the "auto save points"
                // property or when more seconds than "auto save seconds" have passed.
                if (this.pointsSinceSave >= PropertyManager.getInstance().getPropertyInt2("auto save points"))
                {
                    saveDue = true;
                }
                else
                {
                    int timeSinceLastSave = (int) (System.currentTimeMillis() - this.lastSaveTime) / 1000;

                    if (timeSinceLastSave > PropertyManager.getInstance().getPropertyInt2("auto save seconds"))
                        saveDue = true;
                }

                if ((isNew || saveDue) && this.fileName != null && this.fileName.trim().length() > 0)
                {
                    // Starts a background save and restarts both the point count and the timer.
                    this.saveAsync();
                    this.pointsSinceSave = 0;
                    this.lastSaveTime = System.currentTimeMillis();
                }
            }
            catch (Exception ex2)
            {
                // Property or save errors are only logged, so adding the point itself still
                // succeeds.
                Log.logError("0091 Autosave failed!" + ex2);
            }
        }
    }

    /**
     * Add Point
     */
    public final void addPoint(Coordinate pnt, String s)
    {
        addPoint(pnt, s, false);
    }

    public final void addPoint(Coordinate pnt)
    {
        addPoint(pnt, null, false);
    }

    /**
     * Insert Point at specified Position #nr
     */
    public final void insertPoint(TrackPoint point, int nr)
    {
        // Inserts at the given position without widening the corners, projecting the point or
        // counting it for autosave.
        try
        {
            lock();
            trackSection.points.insertAt(point, nr);
        }
        finally
        {
            unlock();
        }
        
    }

    /**
     * Removes the given TrackPoint from the trajectory
     */
    public final void addTrackPoint(TrackPoint point)
    {
        // Removes the point object from the track list, under the lock for read-only tracks.
        try
        {
            lock();
            trackSection.points.remove(point);
        }
        finally
        {
            unlock();
        }
    }

    /**
     * sync blocking save
     */
    @SneakyThrows
    public final void save(int p2) 
    {
        // Sets mode 4 before writing, and refuses packed tracks by throwing (sneakily, as a
        // checked Exception).
        this.mode = 4;

        if (fileName.indexOf(".pk") != -1) throw new Exception("Touren sind nicht speicherbar!");
        
        if (getTotalCount()>0)
        {
            // The writer runs on the calling thread, so the file is written when save returns.
            TrackWriter tw = new TrackWriter(this, fileName, 3);
            tw.run();
            
            // Outside autosave, the profile is rebuilt (which also resets distance and ascent) and
            // the file is renamed from those figures; force makes the rename happen even for
            // already-renamed names.
            if (!autoSave)
            {
                getProfile(true);
                Track.renameWithStats(this, true);
            }
        }
        else FileTask.delete(fileName);
    }    

    /**
     * Save in a background task
     */
    public final void saveAsync() 
    {
        int total = getTotalCount();
        
        if (total>0)
        {
            // The first save (nothing written yet) uses mode 3 and every later one 515; the task
            // then runs in the background.
            int mode = (savedCount==0) ? 3 : 515;
            
            ModeTrackWriter task = new ModeTrackWriter(this, fileName, mode);
            
            TaskExecutor.execute(task, 123);
        }
    }
    
    public final void scheduleSave()
    {
        // Same mode choice as saveAsync, but at most one task is queued until savePending is set
        // again.
        int total = getTotalCount();
        
        if (total>0)
        {
            final Track hSelf = this;
            
            if (savePending)
            {
                savePending = false;
                
                int mode = (savedCount==0) ? 3 : 515;
                
                SaveCompleteTask task = new SaveCompleteTask(this, fileName, mode, hSelf);
                
                TaskExecutor.execute(task, 123);
            }
        }
    }



    /**
     * Write string followed by a CRLF linebreak
     */
    private static void writeLine(OutputStreamWriter out, String s) throws IOException
    {
        // Writes the whole string and then CR LF.
        out.write(s, 0, s.length());
        out.write("\r\n", 0, 2);
    }

    
    @SneakyThrows
    public final synchronized void write(OutputStream oout, int coordType)
    {
        // Tracks loaded as a preview have no metadata map and cannot be written, as the header
        // needs it.
        if (trackSection.bounds == null) throw new RuntimeException("0088 Saving a track, which was loaded with preview is not allowed!");

        // The text is encoded as ISO-8859-1 and flushed at the end; the stream is not closed here.
        OutputStreamWriter out = new OutputStreamWriter(oout, "ISO-8859-1");
        BoundingBox hSection = trackSection;
        int size = trackSection.points.size;

        int oldEnd = 0;
        int oldEndStr = 0;
        int i;
        String key;

        
        // In autosave mode after a first save, the header is skipped and only points added since
        // then are written, so the output is meant to be appended to the existing file.
        if (autoSave && savedCount > 0)
        {
            // Append Changes
            oldEnd = savedCount;
            oldEndStr = savedSecondaryCount;
        }
        else
        {
            // Overwrite
            switch(hSection.index)
            {
                case 1: key = "[points]"; break;
                case 2: key = "[track]"; break;

                default:
                    throw new IllegalArgumentException(PathUtil.interleave("0090 Track.sectiontype2str(@)", new String[]{ "" + hSection.index } ));
            }

            
            writeLine(out, key);


            // Write Extends
            String minCorner = hSection.minCorner.formatCoords(2);

            minCorner += "            ";
            writeLine(out, minCorner);

            String maxCorner = hSection.maxCorner.formatCoords(2);

            maxCorner += "            ";
            writeLine(out, maxCorner);

            
            // Write Bounding Box Key-Value Pairs
            hSection.bounds.writeToWriter(out);

            writeLine(out, "--start--");
        }


        // Points
        for (i = oldEnd; i < size; i++)
        {
            TrackPoint tp = (TrackPoint)this.trackSection.points.get(i);

            String line = tp.formatCoords(coordType);

            writeLine(out, line);
        }

        // Extra points Section
        Route2 extra = pointsSection.points;

        int extraSize = extra.size;
        Object list[] = pointsSection.points.getElements();

        for(i = oldEndStr; i < extraSize; i++)
        {
            TrackPoint point = (TrackPoint) list[i];

            // Points for which isNotMarker is false are left out of the file but still counted in
            // savedSecondaryCount.
            if (point.isNotMarker())
            {
                String line = point.formatCoords(coordType);
                writeLine(out, line);
            }
        }

        // Save state
        savedCount = size;
        savedSecondaryCount = extraSize;

        out.flush();
    }


    /**
     * Reloads from the current file name; false when there is no name or the load throws (the
     * error is logged).
     */
    private boolean reload(boolean preview)
    {
        if (this.fileName != null)
        try
        {
            boolean save = readOnly;
            
            this.load(this.fileName, false, (FileFormat)null, true);
            return true;
        }
		catch (Exception exception) 
        {
            Log.logException("load Track Err:", exception);
            return false;
        }
        
        return false;
    }
    
    /**
     * Async load, GPX detected by file extension
     */
    private void load(String url, boolean noThrow, FileFormat expected, boolean onlyHeader)
    {
        // The GPX reader is chosen from the ".gpx" extension, ignoring case; the file name is set
        // before loading, and the task's run method is called directly on the current thread.
        boolean format = url.toLowerCase().endsWith(".gpx");
        
        this.fileName = url;
        
        LoadTrackTask watcher = new LoadTrackTask(this, url, format, noThrow , null, true);

        watcher.run();
    }

    /**
     * Load Binary (proprietary) format
     */
    private synchronized void readBinary(InputStream in) throws IOException, GpsException
    {
        // Binary form: one type byte that must be 1 or 2, an int point count, then that many
        // points each read by the TrackPoint stream constructor.
        DataInputStream din;
        if (in instanceof DataInputStream) din = (DataInputStream) in;
        else din = new DataInputStream(in);
        
        trackSection.index = din.readByte();

        if (trackSection.index != 1 &&
            trackSection.index != 2) 
            throw new GpsException("0085 Track::checkType(@) Invalid Type!", ""+trackSection.index);

        int count = din.readInt();

        for(int i = 0; i < count; i++)
        {
            try
            {
                TrackPoint waypoint = new TrackPoint(din);
                
                this.trackSection.points.add(waypoint);
            }
            catch (Exception exception)
            {
                // A bad point is logged and skipped; an IOException also ends the loop, so points
                // after a read failure are not read.
                Log.logAndShowException("0126 Ung\u00fcltiger TrackPunkt! (binary)", exception);
                if (exception instanceof IOException) break;
            }
        }

        // Everything read counts as already saved, so later autosave appends start after it.
        savedCount = getPointCount();
        savedSecondaryCount = this.pointsSection.points.size;
    }

    /** Load from foreign File */
    private synchronized void importStream(InputStream in)
    {
        // The import starts with a fresh metadata map and lets GpxHandler fill the track.
        trackSection.bounds = new PropertyMap();
        
        GpxHandler parser = new GpxHandler();

        parser.load(this, in);
    }

    /**
     * Adds start and end to profile
     */
    public final void updateMarkers()
    {
        // Needs more than two points; the count includes extraPoint, so the End marker can be
        // placed on extraPoint.
        int size = getPointCount();

        if (size > 2)
        {
        	// The previous markers are replaced, not extended.
        	markers = new Route2();

            markers.add(new TrackPoint(getTrackPoint2(0), "Start", fileName));
            markers.add(new TrackPoint(getTrackPoint2(size - 1), "End", fileName));
        }
    }


    /** 
     * Read track from text stream
     */
    @SneakyThrows
    public final synchronized void parseTrackText(InputStream in, boolean headerOnly, FileFormat format, boolean report)
    {
        // Line-based state machine: mode 1 waits for a section header, 2 and 3 read the minimum
        // and maximum corners, 4 collects metadata until "--start--", and 5 reads point lines
        // until the end of the stream.
        TrackPoint lastParsed = null;
        
        TrackPoint lastPoint = new TrackPoint();
        TrackPoint lastPointFilt = null;

        float myDistance;

        // Start values chosen so the first accepted altitude becomes both the minimum and the
        // maximum.
        float minAltitude = 200000.0F;
        float maxAltitude = 0.0F;
        float lastSquareDelta = 0.0F;
        float totalSquareDelta = 0.0F;
        
        float slopes[] = new float[2];

        int encodedCount = 0;
        int htEvery = 0;
        
        String line = null;
        int startCounter = 0;

        this.distance = 0.0F;


        // loadedCount is reset only for a header-only parse, so a full parse sees the value left
        // by an earlier header-only parse.
        if (headerOnly) this.loadedCount = 0;

        // Only fill the elevation samples once
        boolean encodedNew = false;
        // Elevation samples and min/max points are only collected when no samples exist yet; both
        // extremes start as a placeholder point.
        if ((encodedNew = this.encodedSamples.size == 0))
        {
            this.minSpeedPoint = lastPoint;
            this.maxSpeedPoint = lastPoint;
        }

        // Init - section is already allocated
        if (report)
        {
            // With report set the lists start empty; otherwise the parsed points are appended to
            // the existing lists.
            trackSection.points = new Route2();
            pointsSection.points = new Route2();

            markers = new Route2();
        }

        // std start: scanning for section start
        int mode = 1;

        // Lines are trimmed, and empty lines and lines starting with ';' are skipped in every
        // mode.
        LineReader reader = new LineReader(in);

        while ((line = reader.readLine()) != null)
        {
            line = line.trim();

            // line state machine
            if (line.length() == 0 || line.charAt(0) == ';') continue;

            switch(mode)
            {
                case 1: // init - scanning for start
                    if (line.charAt(0) == '[') 
                    {
                        // Only "[track" or "[points" starts a section; any other line beginning
                        // with '[' before that aborts the parse, while other text is ignored.
                        if (line.startsWith("[track") || line.startsWith("[points")) mode = 2;

                        else throw new RuntimeException(PathUtil.interleave("0089 Illegal token in start section \"@\"", new String[]{ line }));
                    }
                    break;
                    
                case 2: // Track min point
                    // Lines not starting with '(' are skipped; the first point line sets the
                    // minimum corner, or leaves it as it was when the point is undefined.
                    if (isSegmentLine(line))
                    {
                        TrackPoint startPos = new TrackPoint(line, this.fileName);
            
                        // Get min-pos pair
                        if (startPos.isDefined()) trackSection.minCorner = startPos;
                        mode = 3;
                    }
                    break;
                    
                case 3: // Max Point
                    if (isSegmentLine(line))
                    {
                        
                        TrackPoint endPos = new TrackPoint(line, this.fileName);
            
                        // Get max-pos pair
                        if (endPos.isDefined()) trackSection.maxCorner = endPos;

                        // Parsing first, create collections
                        this.trackSection.bounds = new PropertyMap();

                        mode = 4;
                    }
                    break;
                    
                case 4: // Additional Properties (track+points)
                    // Every line before "--start--" is handed to the metadata map.
                    if (line.startsWith("--start--")) mode = 5;
                    else trackSection.bounds.putLine(line);

                    break;
                    
                case 5: // Point-data (Track and/or Extra)
                    // Mode 5 is never left; non-point lines in the data part are skipped.
                    if (!isSegmentLine(line)) break;
                    
                    // A failing point line aborts a header-only parse, but is only logged and
                    // skipped in a full parse.
                    try
                    {
                        TrackPoint point = lastParsed = new TrackPoint(line, this.fileName);

                        // Fresh start, one point, global part
                        if (startCounter == 0)
                        {
                            // The first point of the file gets a "Start" marker.
                            this.markers.add(new TrackPoint(point, "Start", this.fileName));
                            startCounter++;
                        }
                        
                        // Points with a note are handled apart only while a projection is set;
                        // without one they fall through to the plain branches.
                        if (point.note != null && projection != null)
                        {
                            // An explicit Point with note
                            projectPoint(point);

                            // Multi-Segment has Ended+Started
                            if (point.isCommand() && startCounter > 0 && this.trackSection.points.size > 0)
                            {
                                // Leave the first one untagged
                                String endNote = (startCounter > 1) ? ("End("+startCounter+")") : "End";
                                // A command point after existing track points closes the current
                                // segment and opens the next: the first one adds "End" and
                                // "Start(2)", the next "End(2)" and "Start(3)", and so on.
                                this.markers.add(new TrackPoint((TrackPoint)this.trackSection.points.lastElement(), endNote, this.fileName));
                                // Paint additional start marker
                                this.markers.add(new TrackPoint(point, "Start(" + (++startCounter) + ")", this.fileName));

                                this.trackSection.points.add(point);
                                lastPointFilt = point;
                            }
                            else
                            {
                                // Noted points that do not split a segment, including a command
                                // point before any track point, go to the extra list.
                                this.pointsSection.points.add(point);
                            }

                        }
                        else if (projection != null && !(this.readOnly))
                        {
                            // Projection && Filtering for visual performance
                            if (lastPointFilt != null)
                            {
                                // Filter double dupes - CHECK coords only!
                                if (point.differsFrom(lastPointFilt))
                                {
                                    myDistance = (float) point.greatCircleDistance(lastPointFilt);
                                    float m2 = (float) point.distanceWithAltitude(myDistance, lastPointFilt);
                                    
                                    float altitude = point.getAltitude();
                                    float delta = altitude - lastPointFilt.getAltitude();

                                    // Absolute altitude change per unit of ground distance.
                                    float slope = Math.abs(delta / myDistance);

                                    // The comparison point moves on before the gate, so a point
                                    // rejected below still becomes the reference for the next
                                    // step.
                                    lastPointFilt = point;

                                    // Gate ?
                                    if (circular ||
                                        m2 < 1000.0F ||
                                        (m2 < 10000.0F && point.time <= 0L))
                                    {
                                        // A step is accepted when the track is circular, when its
                                        // 3D length is below 1000, or when it is below 10000 and
                                        // the point has no time; longer steps are not added to the
                                        // distance or the track.
                                        this.distance += m2;

                                        // Locale variance slope filter
                                        float myslope;

                                        // The slope limit is the mean of the last two slopes plus
                                        // 0.5 once two steps exist, else 1.0; for slopes 0.1 and
                                        // 0.3 the limit is 0.7.
                                        if (encodedCount > 1)
                                        {
                                            myslope = (slopes[0] + slopes[1]) / 2.0F + 0.5F;
                                        }
                                        else 
                                        {
                                            myslope = 1.0F;
                                        }

                                        // The two stored slopes alternate slots by step parity, so
                                        // the mean always covers the two latest accepted steps.
                                        slopes[encodedCount % 2] = slope;
                                        encodedCount++;

                                        // skip river drop and runup outliers
                                        if (altitude > 1.0F && slope <= myslope && slope > -1.0F && encodedNew)
                                        {
                                            // Only points above altitude 1 whose slope is within
                                            // the limit feed the profile and the altitude
                                            // extremes, and only when samples are being collected.
                                            totalSquareDelta += delta * delta;

                                            // A sample is added once the summed squared altitude
                                            // changes have grown by 10 since the last sample;
                                            // changes of 2, 2 and 2 sum to 4, 8 and 12, so the
                                            // third step adds one.
                                            if (totalSquareDelta - lastSquareDelta >= 10.0F)
                                            {
                                                lastSquareDelta = totalSquareDelta;
                                
                                                // The same step goes into both the packed samples
                                                // and the Vec2 profile, at the distance so far.
                                                encodedSamples.add(new Integer(encodeSample(distance, altitude)));
                                                profile.add(new Vec2(distance, altitude));
                                            }

                                            // Find Minimum/Maximum altitude
                                            if (minAltitude < 0.0F || minAltitude > altitude)
                                            {
                                                minAltitude = altitude;
                                                minSpeedPoint = point;
                                            }
                                            if (maxAltitude < altitude)
                                            {
                                                maxAltitude = altitude;
                                                maxSpeedPoint = point;
                                            }
                                        }
                                        
                                        // Each accepted point gets the distance along the track up
                                        // to it, truncated to an int.
                                        point.trackDistance = (int) distance; 
                                        projectPoint(point);
                                        
                                        // Filter next project - tolerance 16 pixels
                                        if (point.distanceTo(lastPoint) > 16) 
                                        {
                                            // Only points more than 16 away from the last kept
                                            // point in projected units join the track list.
                                            lastPoint = point;

                                            // Map Coords for track-running
                                            trackSection.points.add(point);
                                            
                                            // filterPoint runs only when loadedCount, which only
                                            // header-only parsing changes, is above 300.
                                            if (loadedCount > 300) filterPoint(trackSection.points);
                                        }
                                    }
                                }
                            }
                            else
                            {
                                // The first point after the start is always kept, gets a sample at
                                // distance 0, and becomes the reference for both filters.
                                projectPoint(point);
                                
                                if (encodedNew) encodedSamples.add(new Integer((int) point.getAltitude() << 17));
                                
                                trackSection.points.add(point);
                                
                                // Remember first filtered point
                                point.trackDistance = (int) distance; 
                                lastPointFilt = point;
                                lastPoint = point;
                            }
                        }

                        // Header only Block
                        else if (headerOnly)
                        {
                            // Header-only parsing samples the file: squaredDistance from the last
                            // kept point decides whether to keep this point and how many of the
                            // following lines to skip.
                            double distance2D = lastPoint.squaredDistance(point);

                            // A point within 0.0001 of the last kept one is dropped and the skip
                            // step grows by one, up to 100; the first point is always kept because
                            // the step is still 0.
                            if (!(distance2D > 0.0001) && htEvery != 0 && htEvery < 100)
                            {
                                htEvery++;
                            }
                            else
                            {
                                this.trackSection.points.add(point);
                                
                                // fast extends
                                this.trackSection.minCorner.extendNorthWest(point);
                                this.trackSection.maxCorner.extendSouthEast(point);

                                lastPoint = point;

                                // A move of more than 0.0003 resets the skip step to 1; a move
                                // between 0.0001 and 0.0003 keeps it, so for step 3 the next three
                                // lines are read and discarded.
                                if (distance2D > 0.0003 || htEvery == 0)
                                {
                                    htEvery = 1;
                                }

                                // skip the following lines
                                for (int n = 0; n < htEvery && reader.readLine() != null; n++)
                                {
                                    // Skipped lines are counted even when they are not point
                                    // lines.
                                    loadedCount++;
                                }
                            }

                            // loadedCount thus counts every examined point line plus every skipped
                            // line.
                            loadedCount++;
                        }
                        else
                        {
                            // Plain parsing keeps every point and splits the lists by
                            // isNotCommand.
                            if (point.isNotCommand()) pointsSection.points.add(point);
                            else trackSection.points.add(point);
                            // Kept as it is, so the end point below is not added a second time.
                            lastPoint = point;
                        }
                    }
                    catch (Exception xex)
                    {
                        // preview error - throw!
                        if (headerOnly) throw xex;

                        // load error
                        else Log.logException("0127 Ung\u00fcltiger TrackPunkt! (string)", xex);
                    }

                    break;
            }
        }
        
        // Final filter, only relevant for headeronly
        if (headerOnly && this.loadedCount > 1 && trackSection.points.size > 0)
        {
            TrackPoint p1  = (TrackPoint) trackSection.points.firstElement();
            TrackPoint end = (TrackPoint) trackSection.points.lastElement();

            // After a header-only parse the track counts as circular when fewer than 100 lines
            // were counted and the first and last kept points differ by less than 600 in time.
            this.circular = (loadedCount < 100) && (Math.abs(p1.time - end.time) < 600L);
        }

        // Smoothing runs only when samples were collected in this parse, and it also sets ascent
        // and descent.
        if (encodedNew) smoothProfile(maxAltitude - minAltitude);
        // A negative ascent is clamped to 0.
        if (this.ascent < 0.0f) this.ascent = 0.0f;
        
        // Synth Endpoint
        if (lastParsed != null)
        {
            // When the last parsed point was not the last one kept by the filters, it is projected
            // and stamped with the full distance.
            if (lastParsed != lastPoint)
            {
                // projection missed, or not enough filter
                projectPoint(lastParsed);
                // It is added to the track list only when isNotMarker is false for it.
                if (!lastParsed.isNotMarker()) trackSection.points.add(lastParsed);

                lastParsed.trackDistance = (int) distance; 
            }

            float end = lastParsed.getAltitude();

            // A closing sample at the full distance with the last altitude is added when sampling
            // is active, earlier samples exist and both values are positive.
            if (encodedNew && this.encodedSamples.size > 0 && distance > 0.0f && end > 0.0f)
            {
                this.encodedSamples.add(new Integer(encodeSample(distance, end)));
            }
        }
        
        // The corners read from the header are projected last, after any widening by header-only
        // parsing.
        if (projection != null) 
        {
            projectPoint(trackSection.minCorner);
            projectPoint(trackSection.maxCorner);
        }
        
        // All parsed points count as saved, so autosave appends begin after them.
        savedCount = getPointCount();
        savedSecondaryCount = this.pointsSection.points.size;

        // Add Trailing End Marker
        if (startCounter > 0 && trackSection.points.size > 0)
        {
            // The last track point gets the closing marker, "End" for one segment or "End(n)"
            // after n segments.
            String endNote = (startCounter > 1) ? ("End("+startCounter+")") : "End";
            this.markers.add(new TrackPoint((TrackPoint)this.trackSection.points.lastElement(), endNote, this.fileName));
        }
    }

    /** 
     * Get Elevation profile, and calculate ascent
     */
    public final Route2 getProfile(boolean refresh)
    {
        // Without refresh a non-empty profile is returned as cached; an empty one is always
        // rebuilt.
        if (refresh) profile.clear();
        else if (this.profile.size > 0) return profile;

        Route2 points = trackSection.points;
        int size = points.size;
        Object varargs[] = points.getElements();

        // Fewer than two track points leave the profile empty and distance, ascent and descent
        // unchanged.
        if (size > 1)
        {
            TrackPoint pred = (TrackPoint) points.get(0);

            // total params
            float minAltitude = 200000.0F;
            float maxAltitude = 0.0F;

            float lastSquareDistance = 0.0F;
            float totalSquareDistance = 0.0F;

            float myDistance = 0.0F;

            // distance is reset and rebuilt from 3D step lengths, replacing the value from
            // parsing.
            distance = 0.0f;

            for (int i = 1; i < size; i++)
            {
                TrackPoint point = (TrackPoint) varargs[i];

                float altitude = point.getAltitude();
                float delta = altitude - pred.getAltitude();

                float mydistance = (float) point.greatCircleDistance(pred);
                float m2 = (float) point.distanceWithAltitude(mydistance, pred);

                myDistance += m2;
                this.distance += m2;

                // Only climbing steps take part in sampling and in the altitude extremes; falling
                // steps only add distance.
                if (delta > 0.0F)
                {
                    // Locale variance slope filter
                    float slope = delta / mydistance;

                    // The squared climbs are summed only when the altitude is positive and the
                    // slope is between 0 and 2, thanks to short-circuit evaluation; climbs of 3
                    // and 3 give sums 9 and 18, so a sample is taken at the second.
                    if (altitude > 0.0F && slope <= 2.0F && slope >= 0.0F
                            && (totalSquareDistance += delta * delta) - lastSquareDistance >= 16.0F)
                    {
                        lastSquareDistance = totalSquareDistance;

                        profile.add(new Vec2(myDistance, altitude));
                    }

                    // Find Minimum altitude
                    if (minAltitude < 0.0F || minAltitude > altitude)
                    {
                        minAltitude = altitude;
                        minSpeedPoint = point;
                    }

                    // Find Maximum altitude
                    if (maxAltitude < altitude)
                    {
                        maxAltitude = altitude;
                        maxSpeedPoint = point;
                    }
                }

                // Every point after the first gets its running 3D distance; the first point keeps
                // whatever trackDistance it had.
                point.trackDistance = (int) myDistance;
                pred = point;
            }

            // The altitude range of the climbing points sets the smoothing tolerance.
            smoothProfile(maxAltitude - minAltitude);
        }

        return profile;
    }

    /**
     * Simplify the profile, add the track endpoints and calculate ascent and descent
     */
    private void smoothProfile(float elevationRange)
    {
        // With fewer than two samples the profile, ascent and descent are left as they are.
        Route2 trackSrc = trackSection.points;
        int rawSize = profile.size;
        float dt = 35.0F;

        if (rawSize > 1)
        {
            // Track End, Start
            TrackPoint endPos = (TrackPoint) trackSrc.get(0);
            TrackPoint endPos2 = (TrackPoint) trackSrc.get(trackSrc.size - 1);

            // Simplification needs more than 6 samples; the tolerance is 5 below a range of 125,
            // 20 below 250, 30 below 500 and 35 above.
            if (rawSize > 6)
            {
                // Elevation profile filter tolerance
                if (elevationRange < 125.0F)
                {
                    dt = 5.0F;                         
                }
                else if (elevationRange < 250.0F)
                {
                    dt = 20.0F;                    
                }
                else if (elevationRange < 500.0F)
                {
                    dt = 30.0F;
                }

                int count = profile.size;
                Object source[] = profile.getElements();
                float minSquare = dt * dt;
                Vec2[] keys = new Vec2[count];
                int[] flags = new int[count];
                Route2 filtered = new Route2();

                for (int i = 0; i < count; i++)
                {
                    flags[i] = 0;
                }

                Vec2 first = (Vec2) source[0];
                Vec2 last = (Vec2) source[count - 1];
                keys[0] = first;

                // Skip samples too close to the previous kept one
                int kept = 1;
                // Samples closer than the tolerance to the last kept one are dropped; with
                // tolerance 5 a sample 3 away is dropped because 9 < 25.
                int lastKept = 0;
                for (int i = 1; i < count; i++)
                {
                    Vec2 sample = (Vec2) source[i];

                    if (!(sample.distanceSquared((Vec2) source[lastKept]) < minSquare))
                    {
                        keys[kept++] = sample;
                        lastKept = i;
                    }
                }

                // The last sample is kept even when it was too close.
                if (lastKept < count - 1)
                {
                    keys[kept++] = (Vec2) source[count - 1];
                }

                // Both ends are flagged first; Record.markHullPoints gets the tolerance and the
                // kept samples, and every sample left flagged 1 is kept.
                flags[kept - 1] = 1;
                flags[0] = 1;
                Record.markHullPoints(dt, keys, 0, kept - 1, flags);

                for (int i = 0; i < kept; i++)
                {
                    if (flags[i] == 1) filtered.add(keys[i]);
                }

                int filteredSize;
                // The first and last raw samples are put back when the simplification lost them.
                if ((filteredSize = filtered.size) > 0 && !last.equals(filtered.get(filteredSize - 1)))
                {
                    filtered.add(last);
                }
                if (!first.equals(filtered.get(0)))
                {
                    filtered.insertAt(first, 0);
                }

                profile = filtered;
            }

            // Fill and enlist endpoints
            profile.insertAt(new Vec2(endPos.trackDistance, endPos.getAltitude()), 0);
            // Both track endpoints are added at the ends, at their trackDistance and altitude,
            // whether or not the profile was simplified.
            profile.add(new Vec2(endPos2.trackDistance, endPos2.getAltitude()));

            // get ascent (uphill total)
            Vec2 p0, p1;
            float prevY;
            
            // Ascent and descent are computed from scratch on the finished profile.
            ascent = 0.0f;
            descent = 0.0f;
            
            int size = profile.size;
            Object varargs[] = profile.getElements();

            // Get total descent first
            p0 = (Vec2)profile.get(0);
            prevY = p0.y;
                    
            // Descent is summed first, while y still holds altitudes.
            for(int i = 1; i < size; i++)
            {
                p1 = (Vec2) varargs[i];
                float y = p1.y - prevY;
                
                if (y < 0.0F) descent += -y;
                prevY = p1.y;
            }
            
            // Get Total uphill, assign return arrays
            p0 = (Vec2)profile.get(0);
            // The second pass replaces each y with the running ascent; prevY is read before the
            // overwrite, so it still steps through altitudes 100, 120, 110, 130 and yields y
            // values 0, 20, 20, 40 with descent 10.
            prevY = p0.y;
            p0.y = ascent;
            
            for(int i = 1; i < size; i++)
            {
                p1 = (Vec2) varargs[i];

                float y = p1.y - prevY;
                prevY = p1.y;

                if (y > 0.0F) ascent += y;
                p1.y = ascent;
            }
        }
    }

    /** 
     * Get up to a given Points ascent-value
     */
    public static int ascentUntil(Route2 profile, float scaledDistance)
    {
        // Walks the profile up to the first sample at or beyond the given distance, adding each
        // rise before it and a linear share of the rise inside that segment.
        float result = 0.0f;
        int size = profile.size;
        Object varargs[] = profile.getElements();

        if (size > 0)
        {
            Vec2 p0 = (Vec2)varargs[0];
            float ascent = 0.0f;
            int i = 0;
            
            while (i < size)
            {
                Vec2 p1 = (Vec2) varargs[i];

                float y = p1.y - p0.y;
                float x = p1.x - p0.x;
                
                // Samples before the distance add their rise in full.
                if (!(p1.x >= scaledDistance)) 
                {
                    if (y > 0.0F) ascent += y;

                    p0 = p1;
                    i++;
                    continue;
                }

                // interpolate within the segment
                if (y > 0.0F) y = y / x * (scaledDistance - p0.x);
                // For samples (0,0), (100,20), (200,50) and distance 150 the rises before give 20
                // and the last segment adds 30/100 × 50 = 15, so the result is 35.
                result = ascent + y;
                    
                break;
            }

            // A distance past the last sample returns the total rise; an empty profile returns 0,
            // and the result is truncated to int.
            if (i >= size) result = ascent;

            profile.get(size - 1);
        }

        return (int)result;
    }

    /**
     * Point lines are those starting with '('; callers only pass non-empty lines.
     */
    private static boolean isSegmentLine(String line)
    {
        boolean result = false;

        if (line.charAt(0) == '(') result = true;

        return result;
    }

    /**
     * Profile bit pack
     */
    private static int encodeSample(float dist, float altitude)
    {
        // Distance is divided by 4 and masked to 17 bits, altitude shifted above them; distance
        // 1000 and altitude 300 give (300 << 17) | 250. Distances of 4 × 131072 and more wrap in
        // the low bits.
        int result = (int)altitude << 17 | 0x1ffff & (int) dist / 4;
        return result;
    }

    
    /**
     * Apply projection.
     */
    public final void projectPoint(TrackPoint point)
    {
        // Does nothing while no projection is set.
        projectPointWith(point, projection);
    }
    
    /**
     * Generic Projector
     */
    public static void projectPointWith(TrackPoint point, MapDescriptor info)
    {
        // Null points and a null descriptor are ignored; otherwise the projected pair is written
        // into the point's gridX and gridY.
        if (info!=null && point!=null) 
        {
            // Each call uses its own pair, so calls on different threads do not share values.
            int[] pair = new int[2];
            info.toXyPointInto10(point, pair, 10);

            point.gridX = pair[0];
            point.gridY = pair[1];
        }
    }



    // FixListener
    public final void onFixUpdated(GpsSource source, LocationFix fix)
    {
        // Only fixes from a source in state 1 that report a fix are recorded, with the outlier
        // filter on when getRecorder read "use filter" as true.
        if (source != null && fix != null && source.getState() == 1 && fix.hasFix()) 
        {
            this.addPoint(fix.getPosition(), null, useFilter);
        }
    }    
    
    /**
     * Get projected Length
     */
    public final float getLength()
    {
        // The distance computed by the last parse or getProfile, not recomputed here.
        return distance;
    }

    /**
     * Returns the trackDistance of the track point matching the position, or 0 when none is found.
     */
    public final int getDistanceAlong(Coordinate pos)
    {
        TrackPoint point;

        // A position equal to the last query returns extraPoint's trackDistance (0 when it is
        // null) without searching.
        if (lastQuery != null && !lastQuery.differsFrom(pos))
        {
            // unchanged query
            point = this.extraPoint;
        }
        else
        {
            double d3 = Double.MAX_VALUE;
            int splitter = -1;
            boolean flag1 = false;

            // Fast lookup scans the raw points for runs coinciding with the point at fixedIndex
            // (squared distance below 1e-6) and keeps the closest member of each run.
            if (this.fastLookup)
            {
                int size = this.trackSection.points.size;
                Object varargs[] = this.trackSection.points.getElements();

                if (size > this.fixedIndex)
                {
                    TrackPoint trackpoint = (TrackPoint)varargs[this.fixedIndex];

                    for (int i = 0; i < size; i++)
                    {
                        double d1 = trackpoint.squaredDistance((TrackPoint)varargs[i]);

                        if (d1 >= 0.0 && d1 < 1e-06)
                        {
                            if (d1 < d3)
                            {
                                d3 = d1;
                                splitter = i;
                            }
                            flag1 = true;
                        }
                        else
                        if (flag1)
                        {
                            // At the end of a run the scan stops when the run's closest member is
                            // not fixedIndex itself, as at a second pass over the same spot; a
                            // fixedIndex at or past the end leaves the search to findNearestIndex.
                            if (splitter != this.fixedIndex)
                                break;
                            d3 = Double.MAX_VALUE;
                            flag1 = false;
                        }
                    }

                }
            }
            else
            {
                // Without fast lookup fixedIndex is taken as it is.
                splitter = this.fixedIndex;
            }

            // When no index came from fixedIndex the nearest raw point by full scan is used.
            int index = splitter != -1 ? splitter : this.findNearestIndex(pos);

            // fixedIndex without fast lookup indexes the display list (TrackPane); findNearestIndex
            // and the fast-lookup search give indices into the raw points.
            Route2 list1 = (splitter != -1 && !this.fastLookup) ? this.getDisplayPoints() : this.trackSection.points;

            TrackPoint found;

            if (index != -1 && list1 != null)
            {
                TrackPoint trackpoint1;

                // An index outside the chosen list yields no point, and so distance 0.
                if (list1.size > index && (trackpoint1 = (TrackPoint)list1.get(index)) != null)
                {
                    found = trackpoint1;
                }
                else
                {
                    found = null;
                }
            }
            else
            {
                found = null;
            }

            point = found;
            // The query is remembered even when nothing was found.
            lastQuery = pos;
        }

        if (point != null)
            return point.trackDistance;
        else
            return 0;
    }

    /**
     * Find Point Location on this Track
     */
    public final int findNearestIndex(Coordinate pos)
    {
        // cached result for the same position
        if (cachedNearest >= 0 && cachedNearest < trackSection.points.size && !(getTrackPoint2(cachedNearest).differsFrom(pos))) return cachedNearest;


        // The cache only hits when the cached point has the same coordinates as the position; the
        // scan takes the point with the smallest squared distance, keeping the first of equal
        // ones.
        Route2 pea = trackSection.points;

        int size = pea.size;

        int nearest = -1;
        TrackPoint point;

        double minimum = Double.MAX_VALUE;

        Object varargs[] = trackSection.points.getElements();
        // A track with fewer than two points, or a null position, gives -1.
        if (size > 1 && pos != null)
        {
            for (int i = 0; i < size; i++)
            {
                point = (TrackPoint) varargs[i];

                double square = pos.squaredDistance(point);

                
                // found reference
                if (square >= 0.0 && square < minimum)
                {
                    minimum = square;
                    nearest = i;
                }
            }
        }

        cachedNearest = nearest;

        return nearest;
    }

    /**
     * Control position caching
     */
    public final void setFastLookup(boolean enable, int idx)
    {
        // Both values stay until the next call and steer every later getDistanceAlong.
        fixedIndex = idx;
        fastLookup = enable;
    }



    // -----------------------------------
    // Various Getters
    // -----------------------------------

    /**
     * First point has a valid elevation value
     */
    public final boolean hasSpeed()
    {
        // True when the first point's altitude is above 0.1.
        if (this.getPointCount() > 0 && this.getTrackPoint2(0).getAltitude() != -1.0f  && this.getTrackPoint2(0).getAltitude() > 0.1f) return true;
        else
        {
            return false;
        }
    }

    public final boolean hasTimestamps()
    {
        // True when the first point has a nonzero time in milliseconds.
        if (this.getPointCount() > 0 && this.getTrackPoint2(0).getTimeMillis() != 0L) return true;
        else
        {
            return false;
        }
    }

    public final long getDuration()
    {
        long duration = 0;

        if (this.getPointCount() > 0)
        {
            // Difference of the time fields of the last point (extraPoint when set) and the first;
            // values below 10 are reported as 0.
            duration = this.getTrackPoint2(this.getPointCount() - 1).time - this.getTrackPoint2(0).time;

            if (duration < 10) duration = 0;
        }
    
        return duration;
    }    


    private static boolean filterPoint(Route2 rawPoints)
    {
        Object source[] = rawPoints.getElements();

        // Needs at least four points in the list; after 10 removals in a row the run restarts so
        // recentPoints never overflows.
        int back = rawPoints.size - 1;

        // not enough -- fail
        if (back < 3 || recentCount == MAX_RECENT_SEGLENGTH)
        {
            // anyway
            recentCount = 0;
            return false;
        }
        else
        {
            // get instance data
            TrackPoint p1 = (TrackPoint) source[back-2];
            // The candidate is the second-to-last point, between the two around it.
            TrackPoint p2 = (TrackPoint) source[back-1];
            TrackPoint p3 = (TrackPoint) source[back];

            // point to segment dist
            int dist = Geometry.pointSegmentDistSq(p1, p2, p3);

            // deviation small enough?
            if (dist < DPP_SQUARED_DIST_THRESHOLD)
            {
                // segment filter active?
                if (recentCount != 0)
                {
                    // Every point already removed in this run must also lie near the new, longer
                    // segment, else the run ends without removing anything.
                    for (int i = 0; i < recentCount; i++)
                    {
                        TrackPoint px = recentPoints[i];

                        // point to segment dist
                        dist = Geometry.pointSegmentDistSq(p1, px, p3);

                        // filter broken?
                        if (dist >= DPP_SQUARED_DIST_THRESHOLD)
                        {
                            recentCount =  0;
                            return false;
                        }
                    }
                }


                // can filter
                if (!p2.hasNote())
                {
                    // remove
                    rawPoints.remove(p2);

                    // anchor
                    recentPoints[recentCount++] = p2;

                    // A point without a note is removed and remembered; noted points are never
                    // removed but do not end the run.
                    return true;
                }
            }
            else
            {
                // A clear bend ends the run.
                recentCount = 0;
            }

            // forge along
            return false;
        }
    }


    public static String getTimestampName()
    {
        Date now = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(now);

        StringBuffer name = new StringBuffer();

        // Date and time fields of the current moment, separated by spaces, dots and colons.
        name.append(LocationThrottle.padTwoDigits(c.get(Calendar.YEAR)));
        name.append(" ");
        name.append(LocationThrottle.padTwoDigits(c.get(Calendar.MONTH) + 1));
        name.append(".");
        name.append(LocationThrottle.padTwoDigits(c.get(Calendar.DATE)));
        name.append(".");
        name.append(LocationThrottle.padTwoDigits(c.get(Calendar.HOUR_OF_DAY)));
        name.append(":");
        name.append(LocationThrottle.padTwoDigits(c.get(Calendar.MINUTE)));
        name.append(":");
        name.append(LocationThrottle.padTwoDigits(c.get(Calendar.SECOND)));

        // replace all non-digits
        StringBuffer snChar = new StringBuffer(name.toString());

        // Every non-digit is then replaced by '_', giving year_month_day_hour_minute_second with
        // the padded field values.
        for (int i = 0; i < snChar.length(); i++)
        {
            char nch = snChar.charAt(i);

            if (nch < '0' || nch > '9')
            {
                snChar.setCharAt(i, '_');
            }
        }

        return snChar.toString();
    }

    public final int hashCode()
    {
        int code = 0;

        // The hash follows the track section; tracks without a section hash to 0.
        if (this.trackSection != null) code = this.trackSection.hashCode();

        return code;
    }

    @SneakyThrows
    public final String getDirectory()
    {
        String directory;

        if (fileName != null)
        {
            // The directory is the part before the last '/'; the name must contain one.
            directory = fileName.substring(0, fileName.lastIndexOf('/'));
        }
        else
        {
            throw new Exception("Track.getTrackDirectory() must not be called for tracks without a name url!");
        }

        return directory;
    }

    /**
     * Build Path w corrected Doc-Path
     *
     * Can still return null
     */
    public final String getDocumentPath()
    {
        // Joins the "doc" metadata value to the track's directory; an empty or missing value gives
        // null.
        String doc;
        
        String value = trackSection.bounds.getString("doc");

        if (value != null && value.length() > 0) doc = PathUtil.ensureTrailingSlash(getDirectory()) + value;
        else    
        {
            doc = null;
        }
        return doc;
    }
    
    /**
     * Min/Max available
     */
    public final boolean hasMinMax()
    {
        // Both extremes must be set; parsing sets them to a placeholder before any real point is
        // found.
        if (this.minSpeedPoint == null || this.maxSpeedPoint == null) return false;
        else
        {
            return true;
        }
    }

    /** 
     * Rename Tour based on statistical data 
     */
    public static void renameWithStats(Track ref, boolean force)
    {
        Track track = ref;

        String srcName = track.fileName;

        // Only names ending in "trk" with a distance above 10 are renamed.
        if (!(srcName.endsWith("trk") && ref.distance > 10.0f)) return;
        

        // A '#' shows the name already carries statistics; it is renamed again only with force,
        // and the old statistics are cut off at the first '#'.
        int cursor = srcName.indexOf('#');

        int dotPos = srcName.lastIndexOf('.');

        // Only rename once
        if (cursor !=-1 && !force) return;

        // Locate suffix
        if (cursor == -1) cursor = dotPos;

        if (cursor == -1) return;

        // For "dir/walk.trk" the prefix is "dir/walk" and the suffix ".trk"; a name without '/' is
        // left alone.
        String prefix = srcName.substring(0, cursor);
        String suffix = srcName.substring(dotPos);

        // Locate directory slash
        int slash = prefix.lastIndexOf('/');

        if (slash == -1) return;

        String pname = prefix.substring(slash + 1);

        // The duration is divided by 60 twice: 5400 gives 90, so 1 hour and 30.
        int tDuration = (int)ref.getDuration()/60;

        int minutes = tDuration % 60;
        int hours = tDuration / 60;
        

        // Distance 12345 gives 12 whole thousands and 34 hundredths of the rest, so with ascent
        // 350 the name becomes "walk#12km34#350m#1h30.trk".
        int distKm = (int)ref.distance/1000;
        int distDc = (int)ref.distance%1000 /10;

        String dstName = pname + "#" + distKm + "km" + distDc +  "#" + (int)ref.ascent + "m#"+
                hours + "h" + minutes + suffix;

        try
        {
            // The file name changes only when the rename succeeds; failures are ignored.
            FileTask.renameDirectory(srcName, dstName);
            track.fileName = prefix.substring(0, slash + 1) + dstName;
        }
        catch (Exception ex)
        {
            // Doesn't work, that's ok
        }

    }

    /**
     * Point n counted over the track points first and then the extra points (waypoints), so
     * 0 .. getTotalCount()-1 covers every point.
     */
    public final TrackPoint getPoint(int n)
    {
        // Indices below the track size go through getTrackPoint2; the rest index the extra list
        // from 0.
        int count = this.trackSection.points.size;
        if (n < count) return getTrackPoint2(n);
        return (TrackPoint) this.pointsSection.points.get(n - count);
    }

    /**
     * Path of the tour package (".pk") the track was read from, else the file name.
     */
    public final String getSourcePath()
    {
        // Cuts the name just after ".pk"; names without it, or with it at the very start, are
        // returned unchanged.
        int t = (fileName == null) ? -1 : fileName.indexOf(".pk");
        return t > 0 ? fileName.substring(0, t + 3) : fileName;
    }

    /**
     * Reads the whole file again.
     */
    public final void load()
    {
        // The result of the reload is not reported.
        reload(false);
    }

    /**
     * Ends the work on the track; a named track writes what it holds once more.
     */
    public final void close()
    {
        // Only the first close of a named, unpacked track starts a background save; later calls
        // only keep the flag set.
        if (!closed && fileName != null && !isPacked()) saveAsync();
        closed = true;
    }

    public final boolean isClosed()
    {
        return closed;
    }

    /**
     * Package-level accessors that let other classes of the package read and set private state of
     * a track.
     */
    static int getModeOf(Track track)
    {
        return track.mode;
    }

    static boolean isAutoSaveOf(Track track)
    {
        return track.autoSave;
    }

    static void markSavePending(Track track, boolean pending)
    {
        track.savePending = pending;
    }

    static void setExtraPointOf(Track track, TrackPoint point)
    {
        track.extraPoint = point;
    }

    static TrackPoint getExtraPointOf(Track track)
    {
        return track.extraPoint;
    }

    static MapDescriptor getProjectionOf(Track track)
    {
        return track.projection;
    }

    /** The track section (corners, properties, points) of a track. */
    static BoundingBox getSectionOf(Track track)
    {
        return track.trackSection;
    }

    /** Reads the track from a stream in the binary or the text form. */
    @SneakyThrows
    public final void readText(InputStream in, boolean binary)
    {
        // Both forms replace the current lists: the text form with report set, the binary form by
        // filling the existing track list.
        if (binary) readBinary(in);
        else parseTrackText(in, false, null, true);
    }

    /** Reads a foreign (GPX) stream into the track; merge is not used by that reader. */
    static void readStreamOf(Track track, InputStream in, boolean merge)
    {
        // The GPX import replaces the metadata map and fills the track through GpxHandler.
        track.importStream(in);
    }
}
