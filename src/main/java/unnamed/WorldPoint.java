package unnamed;

/**
 * A reference point of a Trilateration: a position on the map (mapX, mapY) with its coordinate
 * (map) and the UTM position of that coordinate (grid: x northing, y easting). The Coordinate2
 * counterpart of ControlPoint, whose UTM conversion it uses.
 */
public final class WorldPoint {

	/** Column on the map. */
	public int mapX;

	/** Row on the map. */
	public int mapY;

	/** The coordinate of the map position. */
	public Coordinate2 map;

	/** UTM position of the coordinate: x northing, y easting, in metres. */
	public Vec2 grid;

	public WorldPoint(int mapX, int mapY, Coordinate2 map) {
		this.mapX = mapX;
		this.mapY = mapY;
		this.map = map;
		UtmPosition utm = new ControlPoint(mapX, mapY,
				new Coordinate(map.getLatitude(), map.getLongitude(), 0f)).utmPosition;
		this.grid = new Vec2(utm.northing, utm.easting);
	}

	/**
	 * Straight-line distance on the map, in pixels.
	 */
	public final double distanceTo(WorldPoint other) {
		int dx = other.mapX - this.mapX;
		int dy = other.mapY - this.mapY;
		return Math.sqrt(dx * dx + dy * dy);
	}

	public final String toString() {
		if (map == null) {
			return "mWorldCoordinate==null";
		}
		return mapX + "," + mapY + "," + map.format(3);
	}
}
