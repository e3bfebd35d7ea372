package unnamed;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;

public abstract class TrackPane extends NavigationView implements FinishableTask, SettingListener
{
  /**
   * Squared maximum distance in meters from the route before an alert is raised.
   */
  private int errorDistSq;

  /**
   * Squared snap distance used to look ahead on the route.
   */
  private int snapDistSq;

  /**
   * Indicates the found route point
   */
  private int selectedIndex;

  /**
   * For editing, the current workflow state:<br>
   * <ul>
   * <li>0: draw the first point</li>
   * <li>1: select draw point</li>
   * </ul>
   */
  private int editState;

  /**
   * Click detection, keep the pen last point
   */
  private int pointerX, pointerY;

  /**
   * Click detection, easy clicking.
   */
  private static int nearRadiusSq = 100;//px

  /**
   * Taken from the route's trivial state; blocks point navigation when set.
   */
  private boolean closed;

  /**
   * Is a anchor update running.
   */
  private boolean running;

  /**
   * Last snapped anchor position.
   */
  private int anchorX4, anchorY4;

  /**
   * Route point the navigation stands at, and the end of the segment it moves towards.
   */
  private int currentIndex, targetIndex;

  /**
   * Noted point chosen with the arrow keys; -1 for none.
   */
  private int pendingIndex = -1;

  /**
   * Drawing a new route: only its first and last points can be picked.
   */
  private boolean atStart;

  /**
   * Walking direction along the route, taken from the last snap.
   */
  private boolean forward;

  /**
   * Set while the position is farther from the route than the error distance.
   */
  private boolean offRoute;

  /**
   * The last selection snapped to the route.
   */
  private boolean snapping;

  /**
   * The route turns sharply ahead.
   */
  private boolean turnAlert;

  /**
   * Creates a new TrackPane.
   * @param map the map instance.
   * @param size passed to the base view
   */
  public TrackPane(MapView map, int[] size)
  {
    super(map, size);
    PropertyManager man = PropertyManager.getInstance();
    man.defineProperty("trk.error_distance", "100", //$NON-NLS-1$
        new PropertyInfo(2, 3, 2, "max. Fehlerdistanz (Meter) 0-50m = Aus", null, "max. Fehlerdistanz (Meter) 0-50m = Aus", this)); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$

    // Loads errorDistSq from the stored property value right after the property is defined.
    onSettingChanged("trk.error_distance"); //$NON-NLS-1$
    // Look-ahead threshold from the view size, e.g. size 320 gives 320 / 16 = 20, squared 400.
    snapDistSq = screenHeight / 16;
    snapDistSq *= snapDistSq;
  }

  /**
   * A pane with the usual track colours.
   */
  public TrackPane(MapView map)
  {
    this(map, MapSymbols.trackColors);
  }

  public void showHint(String hint) {  }

  /**
   * Turns navigation along the route on or off; on, the pane takes the focus and moves to the
   * current position.
   */
  public void updateNavigation(boolean on)
  {
    navEnabled = on;
    setFocused(on);
    if (on)
      moveToCurrent(true);
  }

  public final boolean isNavigating()
  {
    return navEnabled && isFocused();
  }

  /**
   * Called from propertyManager when there is a difference.
   * @param key the key which was changed.
   */
  public final void onSettingChanged(String key)
  {
    PropertyManager man = PropertyManager.getInstance();
    int dist = man.getPropertyInt2(key);
    // Values below 50 turn the check off and give errorDistSq 0, e.g. 100 gives 10000.
    if (dist < 50)
      dist = 0;
    errorDistSq = dist * dist;
  }

  /**
   * Toggles between different UI modes.
   * In edit mode show tools to draw.
   * @param editing
   */
  public void setEditMode(boolean editing)
  {
    // With more than one point the existing route is edited; otherwise the points are reset, the
    // route is marked circular and atStart, reversed and closed are set so the first FIRE draws
    // the first point. Leaving edit mode clears reversed, which also unfreezes the auto anchor.
    if (editing && route != null)
    {
      if (route.getPointCount() > 1)
      {
        atStart = false;
        reversed = false;
        closed = false;
        editState = 1;
        showHint("Punkt editieren/löschen oder über MENU speichern"); //$NON-NLS-1$
      }
      else
      {
        atStart = true;
        reversed = true;
        closed = true;
        route.circular = true;
        route.getPoints().clear();
        editState = 0;
        showHint("Ersten Punkt zeichnen"); //$NON-NLS-1$
      }
      penMode = true;
      host.resetPointer(0, 0);
    }
    else
    {
      penMode = false;
      atStart = false;
      reversed = false;
    }
  }

  /**
   * @return true if the edit mode is set.
   */
  public final boolean isEditing()
  {
    return penMode;
  }

  /**
   * Sets a new route or an altered route used from map.
   * @param route the new route to show.
   * @return true if a route is set
   */
  public synchronized final boolean setRoute(Track route)
  {
    // The same route keeps currentIndex and targetIndex. Only the heading is refreshed, and not
    // while editing.
    if (route == this.route)
    {
      if (!penMode)
        findNextCorner();
      return true;
    }
    super.setRoute(route);
    pendingIndex = -1;
    currentIndex = 0;
    targetIndex = 0;
    if (this.route != null)
    {
      findNextCorner();
      closed = this.route.isTrivial();
      atStart = closed;
      return true;
    }
    else if (!penMode)
      atStart = false;
    return false;
  }

  /**
   * Walks along the first half of the route and turns the heading towards
   * the first point beyond the snap distance.
   */
  protected final void findNextCorner()
  {
    if (route == null)
      return;
    Route2 points = route.getPoints();
    int cnt = points.size;
    Object[] pnts = points.getElements();
    if (cnt > 1)
    {
      TrackPoint p1 = (TrackPoint) pnts[0];
      int overall = 0;
      int half = cnt / 2;
      // Only the first half is searched; with 2 or 3 points half is 1 and nothing changes. The sum
      // is distanceTo times scale, compared with snapDistSq. If it is never exceeded, heading and
      // selectedPoint stay as they were.
      for (int i = 1; i < half; i++)
      {
        TrackPoint p2 = (TrackPoint) pnts[i];
        overall += p1.distanceTo(p2) * zoomScale();
        if (overall > snapDistSq)
        {
          HeadingTracker.applyOrientation(Geometry.bearingDegrees(p1.gridX, p1.gridY, p2.gridX, p2.gridY));
          selectedPoint = p2;
          return;
        }
        p1 = p2;
      }
    }
  }

  /**
   * Sets the zoom historyIndex in map.
   * @param newzoom the new zoom.
   */
  public final void setZoom(int newzoom)
  {
    super.setZoom(newzoom);
    findNextCorner();
  }

  /**
   * Notes are cleared only when there are at least two points.
   */
  protected final void removeEndpoints()
  {
    int cnt = route.getPointCount();
    if (cnt > 1)
    {
      // first point
      TrackPoint p = route.getTrackPoint2(0);
      p.setNote(null);
      // last point
      p = route.getTrackPoint2(cnt - 1);
      p.setNote(null);
    }
  }

  /**
   * Sets the focus on the pane.
   */
  public final void runCompleted()
  {
    super.setFocused(true);
  }

  /**
   * Sets the focused.
   * With true, activates the track pane.
   * @param focused true to focus the pane.
   */
  public final void setFocused(boolean focused)
  {
    if (route != null && focused)
    {
      super.setFocused(focused);
      closed = route.isTrivial();
    }
    else
      super.setFocused(focused);
  }

  /**
   * Positions the map to the current gps location.
   */
  public void run()
  {
    TrackPoint current;
    // gameAction skips point navigation while this flag is set. It is cleared after the catch, so
    // an Exception does not leave it set.
    running = true;
    try
    {
      if ((current = refresh()) != null)
      {
        // Only positive grid coordinates are scrolled to.
        if (current.gridX > 0 && current.gridY > 0)
        {
          host.tryScrollTo(current.gridX, current.gridY);
          scrollTo(current.gridX, current.gridY, false);
        }
      }
    }
    catch (Exception e)
    {
      Log.logAndShowException("0072 set map Anchor failed!", e); //$NON-NLS-1$
    }
    running = false;
  }

  /**
   * Set activate automatic anchor
   * @param freeze true if the auto anchor should not set
   */
  public final void setFrozen(boolean freeze)
  {
    // The frozen flag shares the reversed field, which setEditMode also writes.
    this.reversed = freeze;
  }

  /**
   * Is the jump to gps position active (not frozen)
   * @return true if freezed
   */
  public final boolean isFrozen()
  {
    return reversed;
  }

  /**
   * Try to find the track segment that is most
   * near to the supplied position and highlight it.
   * @param px pixel x
   * @param py pixel y
   * @return true if a selection was computed
   */
  public final boolean setAnchor(int px, int py)
  {
    return updateSelection(px, py, -1, -1);
  }

  /**
   * Ask the gps location and set the position as current anchor.
   * @return true if the position update was started.
   */
  public final synchronized boolean moveToCurrent(boolean notice)
  {
    try
    {
      TrackPoint gpsPoint;
      if ((gpsPoint = refresh()) == null)
        return false;
      // No update task is scheduled when the position is already close to the segment.
      if (isCloseToSegment(gpsPoint))
        return false;
      TaskExecutor.execute(this);
      return true;
    }
    catch (Exception e)
    {
      Log.logError("TrackPane.setCurrentLocation() " + e); //$NON-NLS-1$
      return false;
    }
  }

  /**
   * Computes the anchor
   */
  public final void applyAnchor()
  {
    int x = getViewX();
    int y = getViewY();
    updateSelection(x, y, getOriginX(), getOriginY());
  }

  /**
   * Calc the anchor from selected pixels, to seek for route point
   * @param cpx current position using for sensor orientation
   * @param cpy center point under walker
   * @param px current point
   * @param py center point with the pen
   * @return true if the selection was computed
   */
  private synchronized boolean updateSelection(final int cpx, final int cpy, int px, int py)
  {
    if (route == null || !isFocused())
      return false;
    TrackPoint p1 = null, p2 = null; // Vertice with min dist to selected point
    int gapMin = Integer.MAX_VALUE; // Gap dist min to selected point
    int nearest = -1; // Point index with min dist to selected point
    int firsthalf = Integer.MAX_VALUE; // min dist within the first half of the track
    int secondhalf = Integer.MAX_VALUE; // min dist within the second half of the track
    int lowIndex1st = -1;// lowest index of first half of the track
    int lowIndex2nd = -1;
    // Snapping needs real pen coordinates and an unfrozen anchor. setAnchor passes -1, -1, so it
    // only scrolls and highlights, and never snaps.
    snapping = px != -1 && py != -1 && !reversed;
    selectedIndex = currentIndex;
    if (penMode)
      painter.reset();
    route.showRaw = penMode;
    LineUtil.isActive();

    Route2 matchedPointList = route.getDisplayPoints();
    // Orientations 0 and 3 project a size x size square; the others use width plus margin on both
    // sides.
    if (HeadingTracker.orientation != 0 && HeadingTracker.orientation != 3)
    {
      int w = screenWidth;
      int l = screenHeight;
      painter.addPoints(route, cpx - sideOffset, cpx + w + sideOffset, cpy, cpy + l - sideOffset, pointList, screenPos);
    }
    else
    {
      int w = screenWidth;
      int l = screenHeight;
      painter.addPoints(route, cpx, cpx + w, cpy, cpy + l, pointList, screenPos);
    }

    Object[] pnts = matchedPointList.getElements();
    int cnt = matchedPointList.size;
    if (cnt == 0)
      return false;
    if (snapping)
    {
      // half pixel offset
      px += 1;
      py += 1;

      int step = 1;

      int end = screenPos[1];

      //Stepping when huge track
      if (cnt > 100)
    	  if (pointList.size == 0)
    		  step = 10;
      int longPressed = end - screenPos[0];      
      int mid = longPressed / 2 + screenPos[0];
      // mid falls back to cnt / 2 when the computed value is outside 1..cnt-1.
      mid = mid > 0 && mid < cnt ? mid : cnt / 2;
      
      for (int i = screenPos[0]; i <= end && i < cnt; i += step)
      {
        TrackPoint v = (TrackPoint) pnts[i];
        int dist = MathUtil.squaredDistance(px, py, v.gridX, v.gridY);
        if (gapMin > dist)
        {
          // In draw mode (atStart) only the first and last points can become the nearest point.
          if (atStart && i != 0 && i != cnt - 1)
            ; // ignore non end/start points
          else
          {
            gapMin = dist;
            nearest = i;
            currentIndex = nearest;
            selectedIndex = currentIndex;
          }
        }
        if (i < mid)
        {
          if (firsthalf > dist)
          {
            firsthalf = dist;
            lowIndex1st = i;
          }
        }
        else
        {
          if (secondhalf > dist)
          {
            secondhalf = dist;
            lowIndex2nd = i;
          }
        }
        PointNote note = v.note;
      }
    }

    // compute scroll and highlight
    p2 = (TrackPoint) matchedPointList.get(selectedIndex);
    TrackPoint p3 = cnt > selectedIndex + 1 ? (TrackPoint) matchedPointList.get(selectedIndex + 1) : p2;
    // Segments touching a command point are never snapped.
    if (p2.isCommand() || p3.isCommand())
      snapping = false;

    boolean trivial = route.isTrivial();
    // Evaluated as (p2 != null && !isFrozen()) || editState == 1, so edit state 1 scrolls even
    // while frozen.
    if (p2 != null && !isFrozen() || editState == 1)
      host.onScroll(p2.gridX, p2.gridY, trivial);
    else
      host.resetPointer(0, 0);

    if (!snapping)
    {
      clearSnap();
      return false;
    }

    // Prev next Index, forecast
    int idx1 = nearest == 0 ? nearest : nearest - 1;
    int idx2 = nearest;
    if (nearest == cnt - 1)
    {
      TrackPoint last = (TrackPoint) matchedPointList.get(nearest);
      TrackPoint first = (TrackPoint) matchedPointList.get(0);
      if (50 > last.distanceTo(first))
        idx2 = 1;
    }
    else
      idx2 = nearest + 1;

    // Point near
    if (gapMin != Integer.MAX_VALUE && idx1 >= 0 && idx2 < cnt)
    {
      currentIndex = nearest;
      p1 = (TrackPoint) matchedPointList.get(idx1);
      p2 = (TrackPoint) matchedPointList.get(nearest);
      p3 = (TrackPoint) matchedPointList.get(idx2);

      int norm1Sq = MathUtil.squaredDistance(px, py, p1.gridX, p1.gridY);
      int norm2Sq = MathUtil.squaredDistance(px, py, p3.gridX, p3.gridY);

      // A zero distance would make div1 or div2 zero in the acos arguments below, so the snap is
      // dropped instead.
      if (norm1Sq == 0 || norm2Sq == 0 || gapMin == 0)
      {
        clearSnap();
        return false;
      }
      double turn1 = 0d, turn2 = 0d;

      int aLength = p1.distanceTo(p2);
      int bLength = p3.distanceTo(p2);
      // A zero-length neighbour segment decides the direction outright: bLength 0 sets turn1 and
      // picks backward, aLength 0 sets turn2 and picks forward.
      if (aLength == 0 || bLength == 0)
      {
        if (bLength == 0)
          turn1 = 1d;
        else
          turn2 = 1d;
      }
      else
      {

        double p1p2Length = Math.sqrt(gapMin);

        double div1 = p1p2Length * 2 * Math.sqrt(norm1Sq);
        double arg1 = (gapMin + norm1Sq - aLength) / div1;
        turn1 = MathUtil.acos(arg1);

        double div2 = p1p2Length * 2 * Math.sqrt(norm2Sq);
        double arg2 = (gapMin + norm2Sq - bLength) / div2;
        turn2 = MathUtil.acos(arg2);
      }
      int angle;
      int segLength;
      int anchorToEnd;
      int anchorToStart;
      int snapToEnd;
      // The larger acos value picks the backward segment p1->p2; ties and smaller values pick the
      // forward segment p2->p3.
      if (turn1 > turn2) // Backward
      {
        currentIndex = idx1;
        targetIndex = nearest;
        Geometry.findClosestOnSegment(px, py, p2, p1, highlightPos);
        angle = HeadingTracker.applyOrientation(Geometry.bearingDegrees(p1.gridX, p1.gridY, p2.gridX, p2.gridY));
        segLength = MathUtil.squaredDistance(p1.gridX, p1.gridY, p2.gridX, p2.gridY);
        anchorToEnd = MathUtil.squaredDistance(anchorX4, anchorY4, p2.gridX, p2.gridY);
        anchorToStart = MathUtil.squaredDistance(anchorX4, anchorY4, p1.gridX, p1.gridY);
        snapToEnd = MathUtil.squaredDistance(highlightPos[0], highlightPos[1], p2.gridX, p2.gridY);
      }
      else
      // Forward
      {
        currentIndex = nearest;
        targetIndex = idx2;
        Geometry.findClosestOnSegment(px, py, p2, p3, highlightPos);
        angle = HeadingTracker.applyOrientation(Geometry.bearingDegrees(p2.gridX, p2.gridY, p3.gridX, p3.gridY));
        segLength = MathUtil.squaredDistance(p2.gridX, p2.gridY, p3.gridX, p3.gridY);
        anchorToEnd = MathUtil.squaredDistance(anchorX4, anchorY4, p3.gridX, p3.gridY);
        anchorToStart = MathUtil.squaredDistance(anchorX4, anchorY4, p2.gridX, p2.gridY);
        snapToEnd = MathUtil.squaredDistance(highlightPos[0], highlightPos[1], p3.gridX, p3.gridY);
      }
      // Up or down
      boolean wasForward = forward;
      // Direction only changes when the old anchor and the new snap are at different distances
      // from the segment end.
      if (anchorToEnd != snapToEnd)
        forward = snapToEnd > anchorToEnd || segLength < anchorToStart;

      anchorX4 = highlightPos[0];
      anchorY4 = highlightPos[1];
      // Backward flips the heading by 180 degrees, e.g. an angle of 270 stores 90.
      highlightPos[2] = forward ? angle : (angle + 180) % 360;
      route.setFastLookup(forward, currentIndex);
      // compute the grid scroll offset
      if (highlightPos[0] != -1)
      {
        // From here highlightPos[0..1] is relative to cpx/cpy, not absolute grid coordinates.
        highlightPos[0] -= cpx;
        highlightPos[1] -= cpy;
        int offX = px - getViewX();
        int offY = py - getViewY();
        double meterScale = metersPerUnit() * metersPerUnit();
        double normMetersSq = squaredDistance(highlightPos[0], highlightPos[1], offX, offY) * meterScale;
        // is here a danger distance from the route
        if (!offRoute && errorDistSq > 0 && normMetersSq > errorDistSq)
        {
          offRoute = true;
          if (normMetersSq < 1000000 && HeadingTracker.isEnabled())
            GuiMaster.playAlert(AlertType.ERROR, true);
        }
        else if (offRoute && (errorDistSq == 0 || normMetersSq < errorDistSq / 2))
          offRoute = false;
      }
      rangeEnd = 0;
      rangeStart = 0;
      if (!offRoute && highlightPos[0] != -1)
      {
        if (forward)
        {
          // Both minima must be inner points so that the -1/+1 neighbour reads below stay inside
          // pnts.
          if (lowIndex1st > 0 && lowIndex2nd > 0 && lowIndex1st < cnt - 1 && lowIndex2nd < cnt - 1)
          {
            // Overlapping fix swap to more probably track segment
            if (nearest == lowIndex1st)
            {
              p1 = (TrackPoint) pnts[lowIndex2nd - 1];
              p2 = (TrackPoint) pnts[lowIndex2nd];
              p3 = (TrackPoint) pnts[lowIndex2nd + 1];
              if (isCloseToSegment(anchorX4, anchorY4, p1, p2) || isCloseToSegment(anchorX4, anchorY4, p2, p3))
                nearest = lowIndex2nd;

            }
            else if (nearest == lowIndex2nd)
            {
              p1 = (TrackPoint) pnts[lowIndex1st - 1];
              p2 = (TrackPoint) pnts[lowIndex1st];
              p3 = (TrackPoint) pnts[lowIndex1st + 1];
              if (isCloseToSegment(anchorX4, anchorY4, p1, p2) || isCloseToSegment(anchorX4, anchorY4, p2, p3))
                nearest = lowIndex1st;
            }
          }
        }
        if (nearest > 0 && nearest < cnt - 1)
        {
          p2 = (TrackPoint) pnts[nearest];
          p3 = (TrackPoint) pnts[nearest + 1];
          if (forward)
          {
            // Abort when the next segment turns more than 120 degrees
            int nextAngle = HeadingTracker.applyOrientation(Geometry.bearingDegrees(p2.gridX, p2.gridY, p3.gridX, p3.gridY));
            // This return skips the turnAlert reset at the end, so turnAlert stays true until a
            // later pass reaches that reset.
            if (HeadingTracker.angleDistance(highlightPos[2], nextAngle) > 120)
            {
              turnAlert = true;
              return true;
            }
          }
          // If the anchor already lies on the segment to the next point, the look-ahead starts
          // from that next point.
          if (isNearSegment(anchorX4, anchorY4, 16 / zoomScale(), p2, p3))
          {
            rangeStart = nearest + 1;
            gapMin = MathUtil.squaredDistance(anchorX4, anchorY4, p3.gridX, p3.gridY);
            gapMin *= zoomScale();
            p2 = p3;
          }
          else
          {
            rangeStart = nearest;
            gapMin = MathUtil.squaredDistance(anchorX4, anchorY4, p2.gridX, p2.gridY);
            gapMin *= zoomScale();
          }
          // walk forward until the snap distance is exceeded
          for (int i = rangeStart + 1; i < cnt; i++)
          {
            if (gapMin > snapDistSq)
            {
              rangeEnd = i;
              break;
            }
            TrackPoint prev = p2;
            p2 = (TrackPoint) pnts[i];
            gapMin += MathUtil.squaredDistance(prev.gridX, prev.gridY, p2.gridX, p2.gridY) * zoomScale();
          }
          if (snapDistSq > gapMin)
            rangeEnd = cnt - 1;
          if (rangeStart > rangeEnd)
            rangeStart = rangeEnd;

        }
      }
    }
    // Reached on every true return except the turn abort. The false returns leave turnAlert
    // unchanged.
    turnAlert = false;
    return true;
  }

  private boolean isCloseToSegment(final int cpx, final int cpy, TrackPoint a, TrackPoint b)
  {
    // Integer division: a scale of 4 gives 25, and any scale over 100 gives 0, leaving only exact
    // endpoint hits near.
    int gap = 100;
    return isNearSegment(cpx, cpy, gap / zoomScale(), a, b);
  }

  /**
   * True when the point lies near the route segment from currentIndex to targetIndex.
   */
  private boolean isCloseToSegment(TrackPoint p)
  {
    Route2 points = route.getDisplayPoints();
    if (currentIndex < 0 || currentIndex >= points.size || targetIndex < 0 || targetIndex >= points.size)
      return false;
    return isCloseToSegment(p.gridX, p.gridY, (TrackPoint) points.get(currentIndex), (TrackPoint) points.get(targetIndex));
  }

  /**
   * Squared screen pixels per squared grid unit at the current zoom.
   */
  private static int zoomScale()
  {
    return zoom * zoom;
  }

  /**
   * Meters per grid unit of the shown map; 0 without a map.
   */
  private static double metersPerUnit()
  {
    return mapData == null ? 0 : mapData.getMapInfo().resolution;
  }

  private static boolean isNearSegment(int px, int py, int gapDist, TrackPoint a, TrackPoint b)
  {
    int x1 = a.gridX;
    int y1 = a.gridY;
    int x2 = b.gridX;
    int y2 = b.gridY;
    int toAx = squaredDistance(px, py, x1, y1);
    int toBx = squaredDistance(px, py, x2, y2);
    int inAb = squaredDistance(x1, y1, x2, y2);
    // gapDist is compared directly with squared distances. Within gapDist of either end counts as
    // near. Otherwise the point must be closer to each end than the squared segment length, with
    // the two distances summing to at most that length plus gapDist.
    if (toAx > gapDist && toBx > gapDist)
    {
      if (toAx < inAb && toBx < inAb)
        if (toAx + toBx <= inAb + gapDist)
          return true;
      return false;
    }
    return true;
  }

  private synchronized int selectNextPoint()
  {
    int current = this.currentIndex;
    // advanceIndex wraps past the end to 0, but the scan itself stops at the end without wrapping.
    // With no noted point ahead, currentIndex is restored and pendingIndex is left unchanged.
    int next = advanceIndex(1);
    int cnt = route.getPointCount();
    while (next < cnt)
    {
      TrackPoint p = route.getTrackPoint2(next);
      if (p.hasNote())
      {
        this.currentIndex = next;
        selectedIndex = this.currentIndex;
        pendingIndex = this.currentIndex;
        return this.currentIndex;
      }
      next++;
    }
    this.currentIndex = current;
    selectedIndex = this.currentIndex;
    return current;
  }

  private synchronized int selectPreviousPoint()
  {
    int current = this.currentIndex;
    // The mirror of selectNextPoint: wraps below 0 to the last index, then scans down to 0.
    int i = advanceIndex(-1);
    while (i >= 0)
    {
      TrackPoint p = route.getTrackPoint2(i);
      if (p.hasNote())
      {
        this.currentIndex = i;
        selectedIndex = this.currentIndex;
        pendingIndex = this.currentIndex;
        return this.currentIndex;
      }
      i--;
    }
    this.currentIndex = current;
    selectedIndex = this.currentIndex;
    return current;
  }

  private synchronized int openWaypointDocument()
  {
    // A non-negative pendingIndex takes precedence. Returns -1 when a document was opened, 0
    // otherwise.
    int sel = pendingIndex;
    if (sel < 0)
      sel = currentIndex;
    if (sel >= 0)
    {
      try
      {
        Route2 points = route.getDisplayPoints();
        TrackPoint p = (TrackPoint) points.get(sel);
        String doc = p.getDoc();
        if (doc != null)
        {
          String file = route.getFileName();
          // A file name without '/' throws here; the catch logs it and returns 0.
          String dir = file.substring(0, file.lastIndexOf('/'));
          dir = PathUtil.ensureTrailingSlash(dir) + doc;
          int h = p.gridY - getViewY();
          int back = 1;
          // back is 2 for points in the upper half of the view below the header.
          if (h < screenHeight / 2)
            back = 2;
          SearchOptions.getActivityIcon(route.lastIndex);
          SearchOptions.getActivityName(route.lastIndex);
          DocViewer.open(dir, back);
          return -1;
        }
        return 0;
      }
      catch (Exception e)
      {
        Log.logException("0150 Öffnen des Waypoint Dokuments fehlgeschlagen!", e); //$NON-NLS-1$
        return 0;
      }
    }
    return 0;
  }

  private int advanceIndex(int dir)
  {
    currentIndex += dir;
    if (dir > 0 && currentIndex >= route.getPointCount())
    {
      currentIndex = 0;
      selectedIndex = currentIndex;
    }
    if (dir < 0 && currentIndex < 0)
    {
      currentIndex = route.getPointCount() - 1;
      selectedIndex = currentIndex;
    }
    return currentIndex;
  }
  
  private synchronized void addOrRemovePoint(final int px, final int py)
  {
    int cnt = route.getPointCount();
    int last = cnt - 1;
    if (selectedIndex >= cnt)
      return;
    TrackPoint p1 = route.getTrackPoint2(selectedIndex);
    TrackPoint p2;
    // gap is zoom squared, turning grid distances into screen distances compared with nearRadiusSq
    // (100, i.e. 10 px).
    int gap = MapView2.zoom * MapView2.zoom;

    // we calculate the gap based on the zoom via squaredDistance
    if (selectedIndex > 0 && selectedIndex < last && last > 0 && !atStart)
    {
      // is inside of the route
      p2 = route.getTrackPoint2(targetIndex);
      if (highlightPos[0] != -1)
      {
        // calculate screen distance on current zoom level
        int dp1SquaredGapDistance = MathUtil.squaredDistance(highlightPos[0],
                                                         highlightPos[1],
                                                         p1.gridX - getViewX(),
                                                         p1.gridY - getViewY()) * gap;
        // calculate screen distance on current zoom level
        int dp2SquaredGapDistance = MathUtil.squaredDistance(highlightPos[0],
                                                         highlightPos[1],
                                                         p2.gridX - getViewX(),
                                                         p2.gridY - getViewY()) * gap;
        //calculate distance between the point clicked and the previously selected point
        int d3 = MathUtil.squaredDistance(px, py, p1.gridX, p1.gridY) * gap;
        // A tap within 10 px of the selected point hands it to route.addTrackPoint and steps
        // targetIndex and currentIndex back one, never below 0.
        if (last > 0 && nearRadiusSq > d3)
        {
          route.addTrackPoint(p1);
          if (targetIndex > 0)
            targetIndex--;
          if (currentIndex > 0)
            currentIndex--;
          selectedIndex = currentIndex;
        }
        else 
        {
          // Far from both segment ends a new point is inserted at targetIndex; otherwise the
          // nearer end is moved to the tap.
          if (dp1SquaredGapDistance >= nearRadiusSq && dp2SquaredGapDistance >= nearRadiusSq)
          {
            TrackPoint p3 = new TrackPoint(this.host.getLocation(), null, null, 0);
            p3.setGrid(px, py);
            route.insertPoint(p3, targetIndex);
            return;
          }
          if (dp2SquaredGapDistance > dp1SquaredGapDistance)
            p1.setGrid(px, py);
          else
            p2.setGrid(px, py);
        }
      }
      else
      {
        route.addTrackPoint(p1);
        if (targetIndex > 0)
          targetIndex--;
        if (currentIndex > 0)
          currentIndex--;
        selectedIndex = currentIndex;
      }
      return;
    }
    if (last > 0 && nearRadiusSq > MathUtil.squaredDistance(px, py, p1.gridX, p1.gridY) * gap)
    {
      // are at start or end
      route.addTrackPoint(p1);
      if (targetIndex > 0)
        targetIndex--;
      if (currentIndex > 0)
        currentIndex--;
      selectedIndex = currentIndex;
    }
    else
    {
      p1.setNote(null);
      TrackPoint p3 = new TrackPoint(this.host.getLocation(), null, null, 0);
      p3.setGrid(px, py);
      // At an endpoint a new point goes in front of index 0 when the first point is selected;
      // otherwise it is appended and the indices advance to it.
      if (selectedIndex == 0 && last > 0)
        route.insertPoint(p3, 0);
      else
      {
        route.addPoint(p3);
        if (targetIndex <= last)
          targetIndex++;
        currentIndex++;
        selectedIndex = currentIndex;
      }
    }
    findNextCorner();
  }
  
  public final synchronized void clearSnap()
  {
    highlightPos[0] = -1;
    highlightPos[1] = -1;
  }

  public final boolean onPointerPressed(int x, int y)
  {
    this.pointerX = x;
    this.pointerY = y;
    return false;
  }

  public final boolean onPointerReleased(int x, int y)
  {
    if (route != null && (!closed || penMode))
    {
      // dx is press minus release, so a positive dx (finger moved left) maps to RIGHT. Movement
      // under 10 px on both axes is a tap; swipes are ignored in pen mode.
      int dx = (pointerX - x);
      int dy = (pointerY - y);
      int dx2 = dx * dx;
      int dy2 = dy * dy;
      if (dx2 < nearRadiusSq && dy2 < nearRadiusSq)
        gameAction(Canvas.FIRE, 0);
      else if (dx2 > dy2 && !penMode)
      {
        if (dx > 0)
          gameAction(Canvas.RIGHT, 0);
        else
          gameAction(Canvas.LEFT, 0);
      }
      else
      {
        if (!penMode)
        {
          if (dy > 0)
            gameAction(Canvas.DOWN, 0);
          else
            gameAction(Canvas.UP, 0);
        }
      }
    }
    return false;
  }

  public final boolean onPointerDragged(int x, int y)
  {
    // Drags are handled only in pen mode or on a closed route.
    if (!penMode && !closed)
      return false;
    if (route != null && penMode)
    {
      int cnt = route.getPointCount();
      if (selectedIndex < cnt)
      {
        TrackPoint p1 = route.getTrackPoint2(selectedIndex);
        this.host.onScroll(p1.gridX, p1.gridY, true);
        int gridX = getOriginX();
        int gridY = getOriginY();
        if (atStart) // free draw, not a edit
        {
          if (nearRadiusSq > MathUtil.squaredDistance(gridX, gridY, p1.gridX, p1.gridY) * (MapView2.zoom * MapView2.zoom))
            showHint("Punkt löschen");
          else
            showHint("Nächsten Punkt zeichnen/löschen oder über MENU speichern");
        }
        else
          showHint("Punkt editieren/löschen oder über MENU speichern");
      }
    }
    return this.host.onPointerDragged(x, y);
  }
  
  public final int gameAction(int action, int keyCode)
  {
    if (route == null)
      return 0;
    // Navigation mode: soft keys return 0 unhandled. Arrows jump to the previous or next point
    // with a note unless an anchor update runs, and FIRE opens the point's document. -1 means
    // consumed.
    if (!penMode && !closed)
    {
      if (keyCode == MenuScreen.keyLeftSoft || keyCode == MenuScreen.keyRightSoft)
        return 0;
      switch (action)
      {
        case Canvas.UP:
        case Canvas.LEFT:
          if (!running)
          {
            selectPreviousPoint();
            moveToCurrent(true);
          }
          break;
        case Canvas.RIGHT:
        case Canvas.DOWN:
          if (!running)
          {
            selectNextPoint();
            moveToCurrent(true);
          }
          break;
        case Canvas.FIRE:
          return openWaypointDocument();

        default:
          break;
      }
      return -1;
    }
    if (action == Canvas.FIRE && penMode)
    {
      int cx = getOriginX();
      int cy = getOriginY();
      // The first FIRE appends the host location as the first point and switches to editing.
      if (editState == 0)
      {
        editState = 1;
        this.route.addPoint(this.host.getLocation());
      }
      else
        this.addOrRemovePoint(cx, cy);

      if (atStart) // free draw, not a edit
        showHint("Nächsten Punkt zeichnen/löschen oder über MENU speichern");
      else
        showHint("Punkt editieren/löschen oder über MENU speichern");
      
      // Recomputes the highlight against the changed route.
      updateSelection(getViewX(), getViewY(), cx, cy);
    }
    else if (action == Canvas.LEFT || action == Canvas.RIGHT || action == Canvas.UP || action == Canvas.DOWN)
    {
      host.scrollStep(action, keyCode);
      applyAnchor();
    }
    else
      return 0;
    return -1;
  }

  /**
   * Locks point navigation, as for a single noted point such as a destination.
   */
  public final void setLocked(boolean locked)
  {
    closed = locked;
  }

  public final boolean isLocked()
  {
    return closed;
  }

  public String toString()
  {
    return "TrackPane";
  }
}
