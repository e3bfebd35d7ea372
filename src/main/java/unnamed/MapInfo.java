package unnamed;

/**
 * Full map.mf data, filled only when loadFromProperties runs with loadAll true.
 */
public final class MapInfo {

	public String mapName;
	public String mapPrefix;
	public String mapPath;
	public int tiledColumns;
	public int tiledRows;
	public int tiledWidth;
	public int tiledHeight;
	public int tiledDelimiter;
	public int contentKeyId;
	public int encryptionMode;
	public byte[] contentId;
	public byte[] licenseId;
	public int remoteKeyNr;
	/**
	 * Default scale of 1 means unscaled.
	 */
	public float scaleX = 1;
	public float scaleY = 1;
	public int mapVersion = 0;
	public Projection projection = null;
	public MapNameProvider tileSource = null;
	public double resolution;
	
	/**
	 * Builds the tile name for the given column and row, including its path.
	 * @param base the base
	 * @param col the current column
	 * @param row the current row
	 * @return the tile name
	 */
	public final String getTileUrl(String base, int col, int row) {
		return this.getTileUrl(base, col, row, true);
	}

	/**
	 * Builds the tile name for the given column and row.
	 * @param base the base url.
	 * @param col the current column.
	 * @param row the current row.
	 * @param createPath passed on to the tile source.
	 * @return the tile name.
	 */
	public final String getTileUrl(String base, int col, int row,
			boolean createPath) {
		// tileSource exists only after a full load, and each name is built by the local or OSM
		// provider chosen there.
		return tileSource.buildName(base, col, row, createPath);
	}

	public final String getTileUrl(int col, int row) {
		return tileSource.buildFolder(col, row);
	}

	/**
	 * Values of encryptionMode. 0 leaves the decision to the content key check.
	 */
	public static final int ENCRYPTION_MODE_MD5_DEVICEKEY = 1;
	public static final int ENCRYPTION_MODE_PROF = 4;
	public static final int ENCRYPTION_MODE_LICENSEID = 3;
	public static final int ENCRYPTION_MODE_WMS = 5;

}
