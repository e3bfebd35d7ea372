package unnamed;

/// Background task that saves the current route track; for a circular track
/// each point's index is first stored as its altitude.
final class MapSettingsTask extends BackgroundTask {
    private final MapLayer2D layer;

    MapSettingsTask(MapLayer2D layer, String name) {
        super(name);
        this.layer = layer;
    }

    public final void execute() {
        String fileName;
        Track track = layer.routeOverlay.getRoute();
        // A track without a file name is neither rewritten nor saved.
        if ((fileName = track.getFileName()) != null) {
            // beginUpdate and endUpdate bracket both the altitude rewrite and the save.
            track.lock();
            if (track.circular) {
                final Route2 pointList;
                final int end = (pointList = track.getPoints()).size;
                for (int i = 0; i < end; i++) {
                    final Coordinate trackPoint = (Coordinate) pointList.get(i);
                    // The point's index in the layer is written as its altitude, cast to float, so
                    // the saved file carries it.
                    trackPoint.setAltitude((float) layer.indexOf(trackPoint));
                }
            }
            track.save(4);
            track.unlock();
        }
    }
}
