package unnamed;

/**
 * Looks up in which tile of a map a coordinate lies. Tiles are numbered row by row from the top
 * left, so with 8 columns the tile in column 2 of row 1 has the number 10.
 */
final class TileLoader {
	private final MapDescriptor map;

	TileLoader(MapDescriptor map) {
		this.map = map;
	}

	/**
	 * The number of the tile holding the location, or 0 when the location lies outside the map or
	 * the map has no tile layout.
	 */
	public final int tileValueAt(Coordinate location) {
		MapInfo info = map.getMapInfo();
		int[] pixel = map.toXyPointInMap(location);
		if (info == null || pixel == null || info.tiledWidth <= 0 || info.tiledHeight <= 0) {
			return 0;
		}
		int column = pixel[0] / info.tiledWidth;
		int row = pixel[1] / info.tiledHeight;
		return row * info.tiledColumns + column;
	}
}
