package unnamed;

/**
 * Builds map-tile names of the form
 * `prefix[X/(5*size)_Y/(5*size)/X/size_Y/size/]map_X_Y[.npg]`.
 *
 * <p>`mapSize` sets how tiles are grouped into folders, and `prefix` is
 * the top-level folder. Both come from the loaded MapInfo.</p>
 */
public final class LevelMapNameProvider extends MapNameProvider {
    private int mapSize;
    private String defaultPrefix;

    /**
     * @param d MapDescriptor whose MapInfo supplies prefix and levelSize
     */
    public LevelMapNameProvider(MapDescriptor d) {
        this.mapSize = d.getMapInfo().tiledDelimiter;
        this.defaultPrefix = d.getMapInfo().mapPrefix;
    }

    /**
     * @param prefix       prefix override; null falls back to MapInfo's prefix
     * @param xIndex       tile column
     * @param yIndex       tile row
     * @param appendSuffix when true, the name includes the .npg extension
     * @return slash-separated tile path
     */
    public final String buildName(String prefix, int xIndex, int yIndex, boolean appendSuffix) {
        StringBuffer path = new StringBuffer();
        // E.g. mapSize 10 gives largeGrid 50, and tile (123, 57) becomes prefix +
        // "2_1/12_5/map_123_57".
        int largeGrid = this.mapSize * 5;
        int girdSize = this.mapSize;
        if (prefix == null) {
            prefix = this.defaultPrefix;
        }
        path.append(prefix);
        // mapSize 0 gives a flat name with no folders and avoids dividing by zero.
        if (largeGrid != 0) {
            // Integer division truncates toward zero, so with largeGrid 50 tiles -49 through 49
            // share folder 0.
            path.append(xIndex / largeGrid + "_" + yIndex / largeGrid + "/");
            path.append(xIndex / girdSize + "_" + yIndex / girdSize + "/");
        }
        path.append("map_");
        path.append(xIndex);
        path.append("_");
        path.append(yIndex);
        if (appendSuffix) {
            path.append(".npg");
        }
        return path.toString();
    }

    /**
     * Not used by this layout; always null.
     */
    public final String buildFolder(int xIndex, int yIndex) {
        return null;
    }
}
