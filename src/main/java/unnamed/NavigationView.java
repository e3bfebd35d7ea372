/*
 * Draws a track over the map view. applyAnchor() has the TrackPathBuilder collect the route points
 * lying in a window around the current view into pointList. paintRoute() turns each collected
 * point's grid position into a screen position (grid minus view origin, then transformPoint) and
 * draws dashed segments, point marks and the next-point, selected-point and highlight markers.
 * paintRoute() rebuilds pointList itself when forced or when the route's point count differs from
 * lastCount, and setRoute() and updateRoute() replace or reproject the route and empty the
 * collected points. The synchronized methods share route, pointList and the selection indices, and
 * the drawing methods all reuse the tmpScreen scratch array.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class NavigationView extends MapView2 {
    /**
     * Route point count when pointList was last rebuilt; -1 makes the first paintRoute() call
     * rebuild.
     */
    private int lastCount = -1;
    protected boolean penMode;
    protected boolean reversed;
    protected boolean highlighted;
    protected boolean keepHighlight;
    protected boolean autoFollow;
    protected boolean largeCursor;
    private boolean wasForced;
    /**
     * Size of pointList at the previous paint, compared in paintRoute() with the current size.
     */
    private int lastPointCount;
    protected MapView host;
    protected TrackPoint selectedPoint;
    protected Route2 pointList;
    protected int selectedIndex;
    protected int prevIndex;
    protected int nextIndex = -1;
    protected int rangeStart;
    protected int rangeEnd;
    protected int[] screenPos = new int[2];
    /**
     * Scratch pair for grid-to-screen conversion: loaded with a view-relative position,
     * transformed in place by transformPoint(), then read back.
     */
    private int[] tmpScreen = new int[2];
    /**
     * Highlight x, y and a third value passed to penShape.draw(); -1 in the first entry means no
     * highlight position.
     */
    protected int[] highlightPos = new int[]{-1, -1, -1};
    protected boolean highlightValid;
    public Track route;
    public boolean navEnabled;
    /**
     * Set by the constructor; paintRoute() reads colors[0] as the track line colour, so the array
     * needs at least one entry.
     */
    private int[] colors = null;
    private NmeaRecorderStarter overlay;
    protected TrackPathBuilder painter = new TrackPathBuilder();

    public void setZoom(int zoom) {
        super.setZoom(zoom);
        if(this.overlay != null) {
            NmeaRecorderStarter currentOverlay = this.overlay;
        }

    }

    /**
     * Losing focus resets the host's pointer to 0,0; gaining focus only passes through to the
     * superclass.
     */
    public void setFocused(boolean focused) {
        super.setFocused(focused);
        if(!focused) {
            this.host.resetPointer(0, 0);
        }
    }

    /**
     * Does nothing unless both the descriptor and a route exist; it reprojects the route onto the
     * descriptor, reloads it through setRoute(), which empties pointList, and refills pointList
     * with applyAnchor().
     */
    public final synchronized void updateRoute(MapDescriptor descriptor) {
        if(descriptor != null && this.route != null) {
            this.route.setProjection(descriptor);
            this.setRoute(this.route);
            this.applyAnchor();
        }

    }

    /**
     * Clears every selection index and the selected point, then keeps the new track, or with null
     * drops the route and unfocuses through the superclass. In both cases pointList and the path
     * builder are emptied, so no track is drawn until applyAnchor() runs again. Always returns
     * false.
     */
    public synchronized boolean setRoute(Track track) {
        this.selectedIndex = -1;
        this.prevIndex = -1;
        this.nextIndex = -1;
        this.selectedPoint = null;
        if(track != null) {
            this.route = track;
        } else {
            super.setFocused(false);
            this.route = null;
        }

        LineUtil.isActive();
        this.pointList.clear();
        this.painter.reset();
        if(this.overlay != null) {
            NmeaRecorderStarter currentOverlay = this.overlay;
        }
        this.host.resetPointer(0, 0);
        return false;
    }


    /**
     * Sets selectedIndex to 0 whatever index is passed.
     */
    public final synchronized void resetSelection(int index) {
        this.selectedIndex = 0;
    }

    /**
     * Looks the selection up in the route's display points, not in pointList; returns null with no
     * route, no selection, or an index past the end.
     */
    public final synchronized TrackPoint refresh() {
        if(this.route == null || this.selectedIndex == -1) return null;
        Route2 points = this.route.getDisplayPoints();
        if(points.size > this.selectedIndex) {
            return (TrackPoint)points.get(this.selectedIndex);
        }
        return null;
    }

    /**
     * Rebuilds pointList for the current view and records the route's point count in lastCount.
     * For orientation values other than 0 and 3, the x range widens and the y range narrows by
     * half the difference between the screen sides: a 320x240 screen gives a margin of 40, so x
     * runs from viewX-40 to viewX+360 and y from viewY+40 to viewY+200.
     */
    public synchronized void applyAnchor() {
        if(this.route == null) {
            return;
        }

        LineUtil.isActive();
        this.lastCount = this.route.getPointCount();
        if(this.lastCount > 0) {
            int viewX = this.getViewX();
            int viewY = this.getViewY();
            if(HeadingTracker.orientation != 0 && HeadingTracker.orientation != 3) {
                int margin = 0;
                if(screenWidth > screenHeight) {
                    margin = (screenWidth - screenHeight) / 2;
                } else {
                    margin = (screenHeight - screenWidth) / 2;
                }

                this.painter.addPoints(this.route, viewX - margin, viewX + screenWidth + margin, viewY + margin, viewY + screenHeight - margin, this.pointList, this.screenPos);
            } else {
                this.painter.addPoints(this.route, viewX, viewX + screenWidth, viewY, viewY + screenHeight, this.pointList, this.screenPos);
            }

        }
    }

    /**
     * -1 for both view coordinates makes paintRoute() use the current view origin, and force false
     * rebuilds pointList only if the point count changed.
     */
    public final boolean paintFocus(Graphics graphics) {
        return this.paintRoute(graphics, false, -1, -1);
    }

    /**
     * Returns true only from the early exit after the highlighted range is drawn; every other path
     * returns false. The selected, next and previous indices point into pointList, so each must be
     * below its size. Line thickness and the graphics colour are changed while drawing and
     * restored before returning.
     */
    public final synchronized boolean paintRoute(Graphics graphics, boolean force, int viewX, int viewY) {
        if(!this.visible) {
            return false;
        }

        int pointCount;
        if(this.route != null && (pointCount = this.route.getPointCount()) != 0) {

            // A null host skips the rebuild, so drawing then uses whatever pointList already
            // holds.
            if(this.host != null && (force || this.lastCount != pointCount)) {
                this.applyAnchor();
                this.lastCount = pointCount;
            }

            Route2 points = this.pointList;
            int count = points.size;
            Object[] items = points.toArray();
            if(count == 0) {
                return false;
            }

            TrackPoint selected = null;
            if(this.selectedIndex >= 0) {
                selected = (TrackPoint)items[this.selectedIndex];
            }

            TrackPoint next = null;
            if(this.nextIndex >= 0) {
                next = (TrackPoint)items[this.nextIndex];
            }

            TrackPoint prev = null;
            if(this.prevIndex >= 0) {
                prev = (TrackPoint)items[this.prevIndex];
            }

            TrackPoint last = null;
            // Half the symbol size, used to centre icons drawn with anchor 20 (TOP|LEFT) on a
            // point.
            int symbolHalf = MapSymbols.getSymbolSize() / 2;
            boolean selectedVisible = false;
            int lastX = 0;
            int lastY = 0;
            int penWidth = MapSymbols.trackPenWidth;
            int penHalf = penWidth / 2;
            int lineColor = this.colors[0];
            int oldThickness = LineUtil.setThickness(penWidth);
            LineUtil.onResume();
            LineUtil.isActive();
            if(viewX == -1) {
                viewX = this.getViewX();
            }

            if(viewY == -1) {
                viewY = this.getViewY();
            }

            int oldColor = graphics.getColor();
            graphics.setColor(lineColor);
            TrackPoint first = (TrackPoint)items[0];
            this.tmpScreen[0] = first.gridX - viewX;
            this.tmpScreen[1] = first.gridY - viewY;
            // Only records whether forced mode is active; by short-circuit evaluation,
            // transformPoint() on the first point runs only when both forced flags are false.
            if(GuiMaster.forceActive || this.wasForced || this.transformPoint(this.tmpScreen) || this.penMode || this.lastPointCount != count) {
                if(this.overlay != null) {
                    NmeaRecorderStarter currentOverlay = this.overlay;
                }

                this.wasForced = GuiMaster.forceActive;
            }

            this.lastPointCount = count;

            // Joins each point to the previous one with a dashed line when they are more than a
            // squared distance of 8 apart and either end lies in view; setting last to null breaks
            // the path so no segment is drawn into the next point.
            for(int index = 0; index < count; ++index) {
                TrackPoint point;
                if((point = (TrackPoint)items[index]) != null) {
                    boolean hasNote = point.note != null;
                    // A noted command point breaks the path when gridX is 0 or less. Otherwise
                    // lastX/lastY take the point's own screen position, so the distance check
                    // below gives 0 and no segment is drawn into it.
                    if(hasNote && point.isCommand()) {
                        if(point.gridX <= 0) {
                            last = null;
                            continue;
                        }

                        this.tmpScreen[0] = point.gridX - viewX;
                        this.tmpScreen[1] = point.gridY - viewY;
                        this.transformPoint(this.tmpScreen);
                        lastX = this.tmpScreen[0];
                        lastY = this.tmpScreen[1];
                    }

                    this.tmpScreen[0] = point.gridX - viewX;
                    this.tmpScreen[1] = point.gridY - viewY;
                    this.transformPoint(this.tmpScreen);
                    int x = this.tmpScreen[0];
                    int y = this.tmpScreen[1];
                    if(last == null) {
                        lastX = x;
                        lastY = y;
                    }

                    // Above 8 means more than about 2.8 pixels apart; a step of (2,2) gives
                    // exactly 8, so no line is drawn and the point can get a dot below instead.
                    boolean farEnough = MathUtil.squaredDistance(x, y, lastX, lastY) > 8;
                    if(farEnough && last != null) {
                        boolean forceActive = GuiMaster.forceActive;
                        if(isInView(last, viewX, viewY)) {
                            LineUtil.drawDashedLine(graphics, lastX, lastY, x, y);
                        } else if(isInView(point, viewX, viewY)) {
                            LineUtil.drawDashedLine(graphics, lastX, lastY, x, y);
                        }
                    }

                    // Not reversed, the selection counts as visible when the selected, prev or
                    // last reference is this same point object; reversed, only the selected point
                    // counts.
                    if(!selectedVisible && selected != null
                            && (!this.reversed && (selected == point || prev == point || last == point) || this.reversed && selected == point)) {
                        selectedVisible = true;
                    }

                    // Point marks are skipped while forced mode is on: a noted first or last point
                    // gets the track icon, pen mode draws a 6x6 square, and otherwise a pen-width
                    // dot marks points too close to join with a line.
                    if(!GuiMaster.forceActive) {
                        if(hasNote && (index == 0 || index == count - 1)) {
                            graphics.drawImage(MapSymbols.trackImage, x - symbolHalf, y - symbolHalf, 20);
                        } else if(this.penMode) {
                            graphics.setColor(255);
                            graphics.fillRect(x - 2, y - 2, 6, 6);
                            graphics.setColor(lineColor);
                        } else if(!farEnough) {
                            graphics.fillArc(x - penHalf, y - penHalf, penWidth, penWidth, 0, 360);
                        }
                    }

                    last = point;
                    lastX = x;
                    lastY = y;
                }
            }

            LineUtil.setThickness(oldThickness);
            if(next != null && isInView(next, viewX, viewY)) {
                this.tmpScreen[0] = next.gridX - viewX;
                this.tmpScreen[1] = next.gridY - viewY;
                this.transformPoint(this.tmpScreen);
                graphics.drawImage(MapSymbols.pointerImage, this.tmpScreen[0] - symbolHalf, this.tmpScreen[1] - symbolHalf, 20);
            }

            // The selected point gets a filled disc twice the pen width across, centred on it.
            if(this.selectedPoint != null && isInView(this.selectedPoint, viewX, viewY)) {
                this.tmpScreen[0] = this.selectedPoint.gridX - viewX;
                this.tmpScreen[1] = this.selectedPoint.gridY - viewY;
                this.transformPoint(this.tmpScreen);
                int diameter = penWidth << 1;
                // ORing with -16777216 (0xFF000000) sets the alpha byte to fully opaque.
                graphics.setColor(MapSymbols.shadowColor | -16777216);
                graphics.fillArc(this.tmpScreen[0] - penWidth, this.tmpScreen[1] - penWidth, diameter, diameter, 0, 360);
            }

            if(selectedVisible) {
                if(this.highlightValid && this.highlightPos[0] != -1) {
                    // Draws from the highlight position through route display points
                    // rangeStart..rangeEnd, stopping at the route's end or the first null, noted
                    // or command point. Unlike route points, highlightPos goes to transformPoint()
                    // without the view origin subtracted.
                    if(!this.penMode && this.rangeEnd > 0 && this.rangeEnd >= this.rangeStart) {
                        this.tmpScreen[0] = this.highlightPos[0];
                        this.tmpScreen[1] = this.highlightPos[1];
                        this.transformPoint(this.tmpScreen);
                        int fromX = this.tmpScreen[0];
                        int fromY = this.tmpScreen[1];
                        graphics.setColor(MapSymbols.spurColors[0] | -16777216);
                        Route2 routePoints = this.route.getDisplayPoints();
                        int routeSize = routePoints.size;
                        LineUtil.setThickness(penWidth - 2);
                        TrackPoint rangePoint;
                        for(int rangeIndex = this.rangeStart; rangeIndex <= this.rangeEnd && rangeIndex < routeSize && (rangePoint = (TrackPoint)routePoints.get(rangeIndex)) != null && rangePoint.note == null && !rangePoint.isCommand(); ++rangeIndex) {
                            this.tmpScreen[0] = rangePoint.gridX - viewX;
                            this.tmpScreen[1] = rangePoint.gridY - viewY;
                            this.transformPoint(this.tmpScreen);
                            int toX = this.tmpScreen[0];
                            int toY = this.tmpScreen[1];
                            LineUtil.drawDashedLine(graphics, fromX, fromY, toX, toY);
                            fromX = toX;
                            fromY = toY;
                        }

                        LineUtil.setThickness(oldThickness);
                    }

                    // This exit skips the circle marker and returns true; it applies only outside
                    // pen mode, when not reversed, without keepHighlight, and when a pen shape
                    // exists.
                    if(!this.keepHighlight && !this.reversed && !this.penMode && MapSymbols.penShape != null) {
                        LineUtil.onResume();
                        graphics.setColor(oldColor);
                        return true;
                    }

                    this.tmpScreen[0] = this.highlightPos[0];
                    this.tmpScreen[1] = this.highlightPos[1];
                    this.transformPoint(this.tmpScreen);
                } else {
                    this.tmpScreen[0] = selected.gridX - viewX;
                    this.tmpScreen[1] = selected.gridY - viewY;
                    this.transformPoint(this.tmpScreen);
                }

                int markX = this.tmpScreen[0];
                int markY = this.tmpScreen[1];
                // Circles are drawn only when the mark is strictly inside the screen, so a mark on
                // an edge is skipped.
                if(markX > 0 && markX < NavigationView.screenWidth && markY > 0 && markY < NavigationView.screenHeight) {
                    graphics.setColor(this.highlighted ? MapSymbols.shadowColor : lineColor);
                    MapSymbols.drawCircles(graphics, markX, markY);
                }
            }

            LineUtil.onResume();
            graphics.setColor(oldColor);
        }

        // Also drawn when there is no route or it has no points; the icon's bottom-left corner
        // sits the pen width right of and above the screen centre, anchor 0 being treated as
        // TOP|LEFT.
        if(this.penMode) {
            Image pen = IconLoader.loadIconNoScale("pen.png");
            graphics.drawImage(pen, halfWidth + MapSymbols.trackPenWidth, halfHeight - (pen.getHeight() + MapSymbols.trackPenWidth), 0);
        }

        return false;
    }

    protected final boolean isVisible(TrackPoint point) {
        return isInView(point, this.getViewX(), this.getViewY());
    }


    /**
     * A null point is never in view. For orientation values other than 0 and 3, the x bounds widen
     * and the y bounds narrow by sideOffset; otherwise the test is the plain view rectangle, edges
     * included.
     */
    private static boolean isInView(TrackPoint point, int viewX, int viewY) {
        if(HeadingTracker.orientation != 0 && HeadingTracker.orientation != 3) {
            if(point != null && point.gridX >= viewX - sideOffset && point.gridX <= viewX + screenWidth + sideOffset) {
                return point.gridY >= viewY + sideOffset && point.gridY <= viewY + screenHeight - sideOffset;
            } else {
                return false;
            }
        } else {
            return point != null && point.gridX >= viewX && point.gridX <= viewX + screenWidth && point.gridY >= viewY && point.gridY <= viewY + screenHeight;
        }
    }

    public int hitTest(int x, int y) {
        return 0;
    }

    /**
     * Draws the pen shape at highlightPos with highlightPos[2] as the third argument; the colour
     * is a fixed value with a large cursor, the first spur colour otherwise, and 0 when smooth
     * scrolling is off.
     */
    public final void paintHighlight(Graphics graphics) {
        this.tmpScreen[0] = this.highlightPos[0];
        this.tmpScreen[1] = this.highlightPos[1];
        this.transformPoint(this.tmpScreen);
        LineUtil.onResume();
        if(this.smoothScroll) {
            if(this.largeCursor) {
                MapSymbols.penShape.draw(graphics, this.tmpScreen[0], this.tmpScreen[1], this.highlightPos[2], true, 15728640);
            } else {
                MapSymbols.penShape.draw(graphics, this.tmpScreen[0], this.tmpScreen[1], this.highlightPos[2], true, MapSymbols.spurColors[0]);
            }
        } else {
            MapSymbols.penShape.draw(graphics, this.tmpScreen[0], this.tmpScreen[1], this.highlightPos[2], true, 0);
        }

        LineUtil.onResume();
    }

    /**
     * Always forces a pointList rebuild, then, while smooth scrolling, draws the pointer icon
     * centred on the route's extra point.
     */
    public final void paintCursor(Graphics graphics, int viewX, int viewY) {
        this.paintRoute(graphics, true, viewX, viewY);
        TrackPoint extra;
        if(this.route != null && this.smoothScroll && (extra = this.route.getExtraPoint()) != null) {
            this.tmpScreen[0] = extra.gridX - viewX;
            this.tmpScreen[1] = extra.gridY - viewY;
            this.transformPoint(this.tmpScreen);
            LineUtil.onResume();
            graphics.drawImage(MapSymbols.pointerImage, this.tmpScreen[0] - MapSymbols.symbolHalfWidth, this.tmpScreen[1] - MapSymbols.symbolHalfWidth, 20);
            LineUtil.onResume();
        }

    }

    public void runCompleted() {
    }

    /**
     * Works in long so large differences cannot overflow int, and caps the result at
     * 2,000,000,000: dx 3, dy 4 gives 25, while dx 50,000, dy 0 gives 2,500,000,000 and returns
     * the cap.
     */
    protected static int squaredDistance(final int sqX1, final int sqY1, final int sqX2, final int sqY2) {
        long dx = (long)(sqX1 - sqX2);
        long dy = (long)(sqY1 - sqY2);
        long sum;
        if((sum = dx * dx + dy * dy) > 2000000000L) {
            return 2000000000;
        }

        return (int)sum;
    }

    /**
     * navEnabled is true only when the trk.navigation property reads 0; if reading it throws,
     * navEnabled stays false.
     */
    public NavigationView(final MapView host, final int[] trackColors) {

        this.host = host;
        this.pointList = new Route2();
        this.colors = trackColors;
        try {
            this.navEnabled = PropertyManager.getInstance().getPropertyInt2("trk.navigation") == 0;
        } catch (Exception e) {

        }

    }

    public final Track getRoute() {
        return route;
    }

    public final boolean isPannable() {
        return true;
    }
}
