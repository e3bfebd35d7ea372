/*
 * Background task that finds a map near the view location and moves the layer there. When
 * needsLoad is set, it loads the map list and clears the flag. It then picks the map nearest the
 * view's location among the loaded maps. Only when a target is set and that map's encryption check
 * returns 0 does it navigate the layer to the target.
 */
package unnamed;

final class MapLoader extends BackgroundTask {
    public MapDescriptorBase[] maps;
    public boolean needsLoad;
    public Coordinate target;
    private final MapLayer2D layer;

    private MapLoader(MapLayer2D layer, byte x) {
        this.layer = layer;
    }

    public final void execute() throws Exception {
        if (needsLoad) {
            maps = MapAtlas.loadAll(3, (StringBuffer) null);
            needsLoad = false;
        }
        final MapDescriptorBase map = MapAtlas.findNearest(layer.currentMap,
                layer.mapView.getLocation(), maps);
        if (target != null && map != null) {
            if (map.checkEncryption((StringBuffer) null) == 0) {
                layer.navigateToChecked(map, target, true);
            }
        }
    }

    MapLoader(MapLayer2D layer) {
        this(layer, (byte) 0);
    }
}
