/*
 * Stores POIs in tile files under basePath, one file for each quarter-degree cell named by
 * fileName, and keeps in pois the points loaded around the last load center. loadArea rereads the
 * cells near a location once that location leaves loadRadius of the old center. addPoi writes
 * points that are not hidden to their cell through PoiFileWriter, while hidden ones stay in
 * pendingPois and are added back after each reload. addPoi and removePoi set dirty, so
 * isAreaLoaded reports that a rebuild is needed.
 */
package unnamed;

public final class PoiStorage implements FileFormat {

    /**
     * Center of the last area load; null means nothing is loaded or the cache was invalidated,
     * which makes isOutOfRange true.
     */
    private Coordinate center;
    private String basePath;
    /**
     * How far, as measured by Coordinate.distanceTo, the location may move from center before
     * loadArea reloads.
     */
    private int loadRadius = 2000;
    Track pois;
    /**
     * Hidden points held only in memory; loadArea clears pois and then appends these again.
     */
    private Route2 pendingPois;
    private boolean dirty;

    /**
     * Set once any tile read throws; from then on, loadArea returns false straight away and never
     * reloads.
     */
    private boolean loadFailed;

    public PoiStorage(String basePath) {
        pois = new Track(false, null);
        pendingPois = new Route2();
        dirty = false;
        loadFailed = false;
        this.basePath = basePath;
    }
    
    /**
     * A hidden point is removed from memory only, with center cleared to force a reload. Otherwise
     * the point's cell file is read, the first entry with the same string form and the same first
     * note part is removed, and the file is saved. The result is false when nothing matches,
     * though dirty stays set.
     */
    public final synchronized boolean removePoi(TrackPoint poi) {
        dirty = true;

        if (poi.isHidden()) {
            Route2 markerList = pois.getExtraPoints();
            markerList.remove(poi);
            pendingPois.remove(poi);
            center = null;
            return true;
        }

        String dir = PathUtil.ensureTrailingSlash(basePath);
        String fileName = dir + fileName(poi.getLatitude(), poi.getLongitude());
        Track track = new Track(true, fileName, false);
        Route2 list = track.getExtraPoints();

        Route2 pointsToRemove = list;
        Route2 markerList2 = list;
        int size = list.size;
        Object[] array = pointsToRemove.toArray();

        for (int i = 0; i < size; ++i) {
            TrackPoint point = (TrackPoint) array[i];

            if (point.toString().equals(poi.toString())) {
                // Both points need at least one note part, so a point without notes never matches.
                if (point.getNoteCount() > 0 && poi.getNoteCount() > 0 && point.getNotePart(0).equals(poi.getNotePart(0))) {
                    markerList2.removeAt(i);
                    track.save(4);
                    center = null;
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * The point enters the in-memory list at once. The computed cell path is given to the writer
     * both as the file to write and as the new track's name.
     */
    public final synchronized void addPoi(TrackPoint poi) {
        dirty = true;

        String dir = PathUtil.ensureTrailingSlash(basePath);
        String fileName = dir + fileName(poi.getLatitude(), poi.getLongitude());

        pois.getExtraPoints().add(poi);

        if (poi.isHidden()) {
            pendingPois.add(poi);
        } else {
            TaskExecutor.execute(new PoiFileWriter(this, fileName, 515, fileName, poi));
        }
    }

    /**
     * True when a rebuild is due: no center, the location has moved out of the radius, or a change
     * since the last loadArea.
     */
    public final boolean isAreaLoaded(Coordinate center) {
        return isOutOfRange(center) || dirty;
    }
    
    private boolean isOutOfRange(Coordinate center) {
        // A null argument with a known center counts as in range. The distance is cut to an int
        // first, so 1999.9 becomes 1999 and stays in range for a radius of 2000.
        if (this.center == null || (center != null && (int) center.distanceTo(this.center) >= loadRadius)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Clears dirty first, even on the early return. Returns true only when the tiles were reread;
     * every case that has not failed hands the in-memory points and POIsList to MathUtil.addAll.
     */
    public final synchronized boolean loadArea(Coordinate location, double maxDistanceMeters, Route2 POIsList) {
        dirty = false;
        if( loadFailed ) {
            return false;
        }

        if (location != null && isOutOfRange(location) ) {
            center = location;

            Route2 currentList = pois.getExtraPoints();
            currentList.clear();
            double limitDistance = maxDistanceMeters;
            
            // Each edge is a quarter-degree line stepped outward from the location's cell. The
            // loops below cover the cells from south up to, but not including, north, and from
            // west up to, but not including, east.
            Coordinate westCoord = findEdge(false, location, -0.25, limitDistance);
            double west = westCoord.getLongitude();
            Coordinate eastCoord = findEdge(false, location, 0.25, limitDistance);
            double east = eastCoord.getLongitude();
            Coordinate southCoord = findEdge(true, location, -0.25, limitDistance);
            double south = southCoord.getLatitude();
            Coordinate northCoord = findEdge(true, location, 0.25, limitDistance);
            double north = northCoord.getLatitude();
            
            new Coordinate(south, location.getLongitude(), 0.0F);
            new Coordinate(north, location.getLongitude(), 0.0F);

            String dir = PathUtil.ensureTrailingSlash(basePath);
            String fileName;
            
            for (double latitude = south; latitude < north; latitude += 0.25) {
                for (double longitude = west; longitude < east; longitude += 0.25) {
                    fileName = dir + fileName(latitude, longitude);
                    
                    try {
                        if( FileTask.exists3(fileName) ) {
                            // The points read take the tile file as their note name, against
                            // whose folder a POI's document is resolved.
                            pois.setFileName(fileName);
                            // The try wraps one cell only, so the remaining cells still load after
                            // a failure, but loadFailed blocks every later loadArea.
                            new PoiFileReader(this, fileName, 1, 1, this).execute();
                        }
                    } catch (Exception error) {
                        loadFailed = true;
                        Log.logError("Load POI File \"" + fileName + "\" failed! " + error);
                    }
                }
            }

            // Resets the per-cell name set in the loop.
            pois.setFileName(null);
            int size = pendingPois.size;
            Object[] array = pendingPois.toArray();

            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    currentList.add(array[i]);
                }
            }
            
            MathUtil.addAll(pois.getExtraPoints(), POIsList);
            return true;
        } else {
            MathUtil.addAll(pois.getExtraPoints(), POIsList);
            return false;
        }
    }
    
    /**
     * Cuts toward zero to a quarter degree: 47.3 gives 189, then 4725, then 47.25; -0.3 gives
     * -0.25, not -0.5.
     */
    private static double quantize(double value) {
        return ((int) (value * 4) * 25) / 100.0;
    }

    /**
     * Names a cell from its lower corner in hundredths of a degree, with the same truncation
     * toward zero: 47.3, 8.6 gives N4725E00850.trk, and -0.1 falls in cell N0000.
     */
    private static String fileName(double latitude, double longitude) {
        StringBuffer fileName = new StringBuffer();
        int quantizedLat = (int) (latitude * 4) * 25;
        int quantizedLon = (int) (longitude * 4) * 25;

        if (quantizedLat < 0) {
            fileName.append("S");
            appendPadded(fileName, quantizedLat * -1, 4);
        } else {
            fileName.append("N");
            appendPadded(fileName, quantizedLat, 4);
        }

        if (quantizedLon < 0) {
            fileName.append("W");
            appendPadded(fileName, quantizedLon * -1, 5);
        } else {
            fileName.append("E");
            appendPadded(fileName, quantizedLon, 5);
        }

        fileName.append(".trk");

        return fileName.toString();
    }

    /**
     * Left-pads with zeros up to the given width and keeps longer values whole; 850 at width 5
     * gives 00850.
     */
    private static void appendPadded(StringBuffer fileName, int value, int padding) {
        String digits = String.valueOf(value);
        int zeros = padding - digits.length();

        for (int i = 0; i < zeros; ++i) {
            fileName.append("0");
        }

        fileName.append(digits);
    }

    /**
     * With north true it moves the latitude from the quantized line; otherwise it moves the
     * longitude, and the other axis keeps the area's value. A positive step first moves one line
     * past the cell. It returns the first line farther than maxDistance, or else the fifth line
     * tried, which is four steps from the first.
     */
    private static Coordinate findEdge(boolean north, Coordinate area, double step, double maxDistance) {
        double latitude = north ? quantize(area.getLatitude()) : area.getLatitude();
        double longitude = !north ? quantize(area.getLongitude()) : area.getLongitude();

        if (step > 0.0) {
            if (north) {
                latitude += step;
            } else {
                longitude += step;
            }
        }

        Coordinate edge = new Coordinate(0.0, 0.0, 0.0F);

        for (int i = 0; i < 5; ++i) {
            edge.setLatitude(latitude);
            edge.setLongitude(longitude);
            double distance = area.distanceTo(edge);

            if (distance > maxDistance) {
                return edge;
            }

            if (north) {
                latitude += step;
            } else {
                longitude += step;
            }
        }

        return edge;
    }
    
}
