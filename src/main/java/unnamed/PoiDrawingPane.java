/*
 * Marks the extra points of a track on the map and picks one as selected. selectNearest finds the
 * point closest to the view centre and selects it only when its scaled squared distance is within
 * the square of the wpt.show_distance setting. For a selected point it passes the title and
 * rounded distance to the host storage and registers a Details entry whose fire call opens the
 * point's document. applyAnchor and onLocation rerun that selection, and drawPois draws the
 * points, first rerunning the selection if the track's point list object has changed. The
 * synchronized methods share source, poiList and selectedIndex.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PoiDrawingPane extends MapView2 implements Event, SettingListener {
    /**
     * Points of source that are drawn and searched; set together with source in selectNearest and
     * null whenever source is null there.
     */
    private Route2 poiList;
    private Track source;
    /**
     * Index into poiList of the selected point, or -1 when none is selected; refresh also treats
     * an index past the list end as no selection.
     */
    protected int selectedIndex = -1;
    /**
     * Reused two-element buffer that transformPoint rewrites in place, so drawing a point
     * allocates nothing.
     */
    private int[] screenPos = new int[2];
    /**
     * Handle returned by storage.store for the Details entry; it is handed to storage.has before
     * being replaced or dropped, so at most one is held.
     */
    private Object detailsHandle;
    private boolean useGps;
    /**
     * Records that a title was passed to storage.putInt, so the no-selection path clears it only
     * once with a null string.
     */
    private boolean hasStatus;
    /**
     * Square of the marking distance, compared against squared distances so no square root is
     * needed.
     */
    private int maxDistanceSquared;
    private Image poiIcon;
    private Image selectedIcon;
    private int iconOffsetX;
    private int iconOffsetY;

    public PoiDrawingPane() {
        new TrackPathBuilder();
        this.detailsHandle = null;
        this.useGps = true;

        try {
            this.setFocused(true);
            String settingName = "wpt.show_distance";
            PropertyManager prefs = PropertyManager.getInstance();
            OptionField options = null;
            // This pane is passed as the SettingListener, so later edits of the setting reach
            // onSettingChanged.
            PropertyInfo property = new PropertyInfo(4, 3, 2, "Der nächste Wegpunkt der näher als diese eingestellte Entfernung ist wird markiert und sein Titel in der Info-Zeile angezeigt", options, "Wegpunkt Markier-Distanz (Meter)", this);
            prefs.defineProperty("wpt.show_distance", "300", property);
            // Applies the setting at once so maxDistanceSquared holds a value before the first
            // selection; if anything above throws, it stays 0 and only a point at scaled distance
            // 0 can be marked.
            this.onSettingChanged(settingName);
        } catch (Exception ex) {
            String msg = new StringBuffer().append("PoiDrawingPane creation failed ").append(ex).toString();
            Log.logError(msg);
        }

    }

    /**
     * Squares the configured distance: 300 becomes 90000, matching the squared distances compared
     * in selectNearest.
     */
    public final void onSettingChanged(String key) {
        int distance = PropertyManager.getInstance().getPropertyInt2(key);
        distance *= distance;
        this.maxDistanceSquared = distance;
    }

    /**
     * Reruns the selection for a non-null update, but only once a source track exists; before
     * that, location updates are ignored even in GPS mode.
     */
    public final synchronized void onLocation(MapDescriptor data) {
        if (data != null && this.source != null) {
            this.applyAnchor();
        }
    }

    public final void setUseGps(boolean enabled) {
        this.useGps = enabled;
    }

    /**
     * Returns the selected point, or null when nothing is selected or the index no longer fits the
     * list. It relies on poiList being non-null whenever selectedIndex is not negative, which
     * selectNearest keeps.
     */
    private TrackPoint refresh() {
        if (this.selectedIndex >= 0) {
            Route2 routeList = this.poiList;
            if (routeList.size > this.selectedIndex) {
                return (TrackPoint) this.poiList.get(this.selectedIndex);
            }
        }

        return null;
    }

    /**
     * In GPS mode the points come from PoiManager.refreshPois on each call; otherwise the current
     * source is searched again from the current view centre.
     */
    public final synchronized void applyAnchor() {
        PoiManager mgr = PoiManager.getInstance();
        if (this.useGps) {
            Track pois = mgr.refreshPois();
            this.selectNearest(pois);
        } else {
            this.selectNearest(this.source);
        }

    }

    /**
     * Replaces source, then selects the nearest point and updates the storage entries; each path
     * ends with selectedIndex valid or -1, and the tail clears the storage entries whenever
     * nothing is selected.
     */
    private void selectNearest(Track track) {
        this.source = track;
        Storage storage = App.host.getStorage();
        if (this.source != null) {
            this.poiList = this.source.getExtraPoints();
            // Integer.MAX_VALUE as the starting minimum lets a nearer point replace it; the strict
            // less-than keeps the earliest of equally near points.
            int minDistSq = Integer.MAX_VALUE;
            int closestIndex = -1;
            Route2 routeList = this.poiList;
            int count = routeList.size;

            for (int idx = 0; idx < count; ++idx) {
                TrackPoint point = (TrackPoint) this.poiList.get(idx);
                int distSq;
                // Distance is in grid units from the view centre, the view origin plus half the
                // screen size.
                if ((distSq = MathUtil.squaredDistance(this.getViewX() + halfWidth, this.getViewY() + halfHeight, point.gridX, point.gridY)) < minDistSq) {
                    minDistSq = distSq;
                    closestIndex = idx;
                }
            }

            // An empty list leaves closestIndex at -1 and clears the selection.
            if (closestIndex >= 0) {
                int closestDistSq = minDistSq;
                boolean withinRange;

                // While the view is shifted (see ReticlePane.setFocused) no point is marked.
                if (MapView2.shiftAmount != 0) {
                    this.selectedIndex = -1;
                    withinRange = false;
                } else {
                    double scaleFactor = 1.0D;
                    if (mapData != null) {
                        scaleFactor = mapData.getMapInfo().scaleX;
                    }

                    // Scales the grid distance by scaleX squared, or by 1 without map data; 20
                    // grid units (400 squared) with scaleX 2.0 gives 1600, within the default
                    // 90000.
                    double distSq = closestDistSq * scaleFactor * scaleFactor;
                    if ((int) distSq <= this.maxDistanceSquared) {
                        withinRange = true;
                    } else {
                        withinRange = false;
                    }
                }

                if (withinRange) {
                    this.selectedIndex = closestIndex;
                    TrackPoint selectedPoi = this.refresh();
                    NavState navState = App.host.getRenderer();
                    double distM = navState.getLocation().distanceTo(selectedPoi);
                    // Rounds to the nearest 10: 1234 gives 123.4 + 0.5 = 123.9, cast to 123, times
                    // 10 is 1230; the cast binds before the multiplication.
                    double distRounded = distM / 10.0D + 0.5D;
                    int roundedDistM = (int) distRounded * 10;
                    String distLabel;
                    // Above 1000 the label switches to km, so 1230 shows as (1.23km) while exactly
                    // 1000 stays (1000m).
                    if (roundedDistM > 1000) {
                        distLabel = new StringBuffer().append(" (").append((double) roundedDistM / 1000.0D).append("km)").toString();
                    } else {
                        distLabel = new StringBuffer().append(" (").append(roundedDistM).append("m)").toString();
                    }

                    if (storage != null) {
                        // Title plus distance label go to storage with 1; hasStatus records this
                        // so the no-selection path can clear it.
                        storage.putInt(new StringBuffer().append(selectedPoi.getDocTitle()).append(distLabel).toString(), 1);
                        this.hasStatus = true;
                    }

                    TrackPoint currentPoi = this.refresh();
                    String doc = currentPoi.getDoc();
                    // Releases any earlier Details handle first so at most one is held.
                    if (this.detailsHandle != null) {
                        App.host.getStorage().has(this.detailsHandle);
                        this.detailsHandle = null;
                    }

                    // A Details entry is offered only when the point has a document; this pane is
                    // the Event whose fire opens it.
                    if (doc != null && storage != null) {
                        this.detailsHandle = storage.store("Details...", "poi.png", this, null);
                    }
                } else {
                    this.selectedIndex = -1;
                }
            } else {
                this.selectedIndex = -1;
            }
        } else {
            this.poiList = null;
            this.selectedIndex = -1;
        }

        // With no selection, clears the title once through a null string and drops the Details
        // handle; without storage both are left as they are.
        if (this.selectedIndex < 0 && storage != null) {
            if (this.hasStatus) {
                storage.putInt((String) null, 1);
                this.hasStatus = false;
            }

            if (this.detailsHandle != null) {
                storage.has(this.detailsHandle);
                this.detailsHandle = null;
            }
        }

    }

    /**
     * Passes -1 so drawPois uses the current view origin.
     */
    public final boolean paintFocus(Graphics graphics) {
        return this.drawPois(graphics, -1, -1);
    }

    /**
     * Points are drawn relative to (x, y); -1 for x selects the view origin, so a caller cannot
     * request a real x of -1. Every path returns false.
     */
    public final synchronized boolean drawPois(Graphics graphics, int x, int y) {
        // The track's point list is compared by identity; a new list object triggers a fresh
        // selection before drawing.
        if (this.source != null && this.poiList != this.source.getExtraPoints()) {
            this.selectNearest(this.source);
        }

        if (x == -1) {
            x = this.getViewX();
            y = this.getViewY();
        }

        if (this.poiList == null) {
            return false;
        } else {
            try {
                Route2 routeList = this.poiList;
                int count;
                if ((count = routeList.size) == 0) {
                    return false;
                } else {
                    routeList = this.poiList;
                    Object[] data = routeList.toArray();
                    // onResume runs before drawing and again in finally, so it also runs when
                    // drawing throws.
                    LineUtil.onResume();
                    graphics.setColor(255, 255, 255);
                    TrackPoint selected = null;
                    // The index is checked against count so a stale selection simply draws no
                    // highlighted point.
                    if (this.selectedIndex >= 0 && this.selectedIndex < count) {
                        selected = (TrackPoint) data[this.selectedIndex];
                    }

                    for (int i = 0; i < count; ++i) {
                        TrackPoint point = (TrackPoint) data[i];
                        // The selected point is matched by identity and drawn with the selected
                        // icon.
                        if (selected == point) {
                            this.drawPoi(graphics, true, selected.gridX - x, selected.gridY - y);
                        } else {
                            this.drawPoi(graphics, false, point.gridX - x, point.gridY - y);
                        }
                    }

                    return false;
                }
            } catch (Exception ex) {
                // Drawing errors are swallowed and end the pass early.
                return false;
            } finally {
                LineUtil.onResume();
            }
        }
    }

    /**
     * Turns the view-relative grid offset into screen coordinates through transformPoint, then
     * draws the icon with anchor 20 (TOP | LEFT) at the screen point minus the icon offset.
     */
    private void drawPoi(Graphics graphics, boolean selected, int x, int y) {
        this.screenPos[0] = x;
        this.screenPos[1] = y;
        this.transformPoint(this.screenPos);
        int screenX = this.screenPos[0];
        int screenY = this.screenPos[1];

        // Icons load on first use only; the fallback also leaves poiIcon non-null, so loading is
        // not retried.
        if (this.poiIcon == null) {
            this.poiIcon = IconLoader.loadIconNoScale("poi.png");
            this.selectedIcon = IconLoader.loadIconNoScale("poi_selected.png");
            if (this.poiIcon == null) {
                // Without poi.png the map symbol images are used and centred on the point.
                this.poiIcon = MapSymbols.trackImage;
                this.selectedIcon = MapSymbols.pointerImage;
                this.iconOffsetX = this.poiIcon.getWidth() / 2;
                this.iconOffsetY = this.poiIcon.getHeight() / 2;
            } else {
                if (this.selectedIcon == null) {
                    this.selectedIcon = this.poiIcon;
                }
                // A loaded pin sits with its bottom edge on the point, centred horizontally but
                // one pixel further right.
                this.iconOffsetX = this.poiIcon.getWidth() / 2 - 1;
                this.iconOffsetY = this.poiIcon.getHeight();
            }
        }

        if (selected) {
            graphics.drawImage(this.selectedIcon, screenX - this.iconOffsetX, screenY - this.iconOffsetY, 20);
        } else {
            graphics.drawImage(this.poiIcon, screenX - this.iconOffsetX, screenY - this.iconOffsetY, 20);
        }

    }

    public final boolean isPannable() {
        return true;
    }

    /**
     * Tap test: true when (x, y), given as view-relative grid offsets like the points, is nearer
     * the selected point than the minimum menu item height; with a height of 40 the squared
     * distance must be under 1600. No selection gives false.
     */
    public final boolean scaleCoord(int x, int y) {
        TrackPoint point = this.refresh();
        if (point != null) {
            int distSq = MathUtil.squaredDistance(x, y, point.gridX - this.getViewX(), point.gridY - this.getViewY());
            int minMenuSize = MenuItem.getMinItemHeight();
            return distSq < minMenuSize * minMenuSize;
        } else {
            return false;
        }
    }

    /**
     * Builds the document path from the directory of point.note.name plus the point's doc name and
     * opens it; a name without a slash makes substring throw, which is logged and returns false,
     * as does a null point or doc.
     */
    public static boolean openWaypointDoc(TrackPoint point) {
        try {
            String doc;
            if (point == null || (doc = point.getDoc()) == null) {
                return false;
            }

            String path = point.note.name;
            String directory = path.substring(0, path.lastIndexOf('/'));
            String docUrl = new StringBuffer().append(PathUtil.ensureTrailingSlash(directory)).append(doc).toString();
            // Link type 2 is chosen when the point is less than half a screen height below
            // anchorY, or above it; otherwise 1.
            int offsetY = point.gridY - anchorY;
            int linkType = 1;
            if (offsetY < screenHeight / 2) {
                linkType = 2;
            }

            DocViewer.open(docUrl, linkType);
            return true;
        } catch (Exception e) {
            Log.logException("0150 \u00d6ffnen des Waypoint Dokuments fehlgeschlagen!", e);
            return false;
        }
    }

    public final synchronized boolean openSelected() {
        return openWaypointDoc(this.refresh());
    }

    /** @see Event */
    public final void fire(Object target) {
        // The target is ignored; fire and onAction both open the selected point's document.
        this.onAction(target);
    }

    public final void onAction(Object target) {
        this.openSelected();
    }
}
