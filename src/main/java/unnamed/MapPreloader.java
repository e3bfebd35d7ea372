/*
 * Gathers and downloads the map tiles a tour passes through, and holds static helpers for map
 * descriptors and map folders. tryStartPreload samples the tour with hasUncachedTiles and
 * schedules MapLoadTask2, which leads to this task. execute maps each layer's track points to
 * pixels and collects tile URLs into one Hashtable through collectTileKeys, collectLineTiles,
 * collectTilesAround and addTileKey, then loads every URL whose file is missing. The static
 * preloadStarted and lastTourHash, shared with MapLoadTask2 and MapLoadPromptListener, keep one
 * tour from being offered again.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Displayable;

/*
 * Klasse zum Vorladen der Karten-Tiles fuer eine Tour.
 */
public final class MapPreloader extends BackgroundTask {
	private MapAtlas mapData;
	private Track tour;
	/**
	 * Tile grid of the layer being collected; collectTileKeys sets it per layer, and
	 * collectLineTiles and addTileKey read it.
	 */
	private MapInfo tileGrid;
	/**
	 * Directory of the current layer's map file, with a trailing slash, put in front of every tile
	 * URL built in addTileKey.
	 */
	private String tilePrefix;

	/**
	 * Set once a preload is scheduled and cleared by MapLoadTask2 through resetPreloadFlag; while
	 * it is set, tryStartPreload returns false and marks the tour as seen.
	 */
	private static boolean preloadStarted = false;
	/**
	 * Last tile added by addTileKey, reset at the start of each layer so an immediate repeat is
	 * skipped before its URL is built.
	 */
	private int lastTileX, lastTileY;
	/**
	 * Hash of the last tour that was declined or needed no preload; tryStartPreload ignores a tour
	 * with an equal hash, and the value is reset to 0 when a preload is scheduled.
	 */
	private static int lastTourHash;

	public MapPreloader(MapAtlas mapData, Track tour) {
		this.mapData = mapData;
		this.tour = tour;
	}

	public final void begin() {
		GuiMaster.showProgress(true);
	}

	/**
	 * Nothing is loaded unless both a tour and a map set are present; the count that loadTiles
	 * returns is not used here.
	 */
	public final void execute() {
		if (this.tour != null && this.mapData != null)
			loadTiles(0);
	}

	public final void finish() {
		// Errors raised in execute are reported before the progress display opened in begin is
		// closed.
		if (this.error != null)
			Log.logAndShowError("Herunterladen der Daten abgebrochen.",
					this.error, false);

		GuiMaster.showProgress(false);
	}

	/*
	 * Mapsets laden
	 */
	public static MapAtlas loadMapSet(MapDescriptor2 descriptor) throws Exception {
		// Reads atlas.mf from the descriptor's folder under the maps root, then loads map.mf for
		// each listed name from mapName0 upward, stopping at the first gap or after 100.
		String mapId = descriptor.folderName;
		String mapPath = getMapsRoot() + "/" + mapId;
		PropertyMap properties;
		byte[] fileData;
		String tmpPath = mapPath + "/atlas.mf";
		ContentManager cm = ContentManager.getInstance();
		try {
			// If loadForced returns null, no map files are loaded, and the atlas is still looked
			// up by id below.
			if ((fileData = cm.loadForced(tmpPath)) != null) {
				properties = new PropertyMap();
				properties.readFrom(new ByteArrayInputStream(fileData));

				String tmp;
				for (int i = 0; i < 100; i++) {
					if ((tmp = (String) properties.get("mapName" + i)) == null)
						break;

					/*
					 * Mapfiles laden
					 */
					cm.loadFile(mapPath + "/" + tmp + "/map.mf");
				}
			}
		} catch (Exception ex) {
			// On failure the atlas.mf file is deleted before the original exception is rethrown;
			// any error from the delete is swallowed.
			try {
				FileTask.delete(tmpPath);

			} catch (Exception e) {
			}

			throw ex;
		}

		MapAtlas result;
		// The lookup runs with false first, and with true only when that finds nothing.
		if ((result = MapAtlas.findByName(descriptor.mapId, false)) == null) {
			result = MapAtlas.findByName(descriptor.mapId, true);
		}

		return result;
	}

	/**
	 * Collects the tile URLs of every layer into one Hashtable, so a tile shared by layers is
	 * listed once. It then loads each URL whose file is missing and returns how many URLs were
	 * handled, counting those already present or failed with HttpException.
	 */
	private int loadTiles(int loadZoom) {
		MapEntry[] layers = this.mapData.getMaps();
		MapAtlas mapSet;
		String description = (mapSet = this.mapData).getDescription();
		int downloadedCount = 0;
		int requiredCount = layers.length;
		Hashtable requiredTiles = new Hashtable();
		for (int i = 0; i < requiredCount; i++)
			requiredTiles = this.collectTileKeys(layers[i].projection,
					requiredTiles);

		// requiredCount switches from the layer count to the number of distinct tiles, which is
		// the total shown in the progress text.
		requiredCount = requiredTiles.size();
		Enumeration fileEnum = requiredTiles.elements();

		while (fileEnum.hasMoreElements()) {
			String filePath = fileEnum.nextElement().toString();
			try {
				int total = requiredCount;
				int downloaded = downloadedCount;
				String gridInfo = filePath;
				// Progress reads as tiles handled so far against the total, for example 3 von 40.
				GuiMaster.setProgressText(downloaded + " von " + total);
				if (!FileTask.exists3(gridInfo)) {
					// When getProgressResult is true, the loop stops before this download and
					// returns the count so far; tiles already on disk are never checked against
					// it.
					if (GuiMaster.getProgressResult())
						return downloadedCount;

					ContentManager.getInstance().loadFile(gridInfo);
				}
			} catch (HttpException httpEx) {
			}

			downloadedCount++;
		}

		return downloadedCount;
	}

	public static boolean isDownloadComplete() {
		return ContentManager.getInstance().propertiesExist();
	}

	public static boolean tryStartPreload(MapAtlas mapSet, Track tour,
			boolean promptToLoad, int delay) {
		// A preload is considered only for a tour with more than one point, a hash other than the
		// last one seen, and a content manager that is not active.
		if (mapSet != null && tour != null && tour.getTotalCount() > 1
				&& tour.hashCode() != lastTourHash
				&& !ContentManager.getInstance().isActive()) {
			// With no preload pending and a sampled tile missing from the first layer, the hash is
			// cleared and MapLoadTask2 is scheduled with a delay of 3000 and autoLoad set, so the
			// user is asked first. Otherwise the tour's hash is stored so the tour is not checked
			// again.
			if (!preloadStarted
					&& hasUncachedTiles(tour, mapSet.getMapData(0))) {
				lastTourHash = 0;
				preloadStarted = true;
				GuiMaster.runDelayed(new MapLoadTask2(true, mapSet, tour),
						3000);
			} else {
				lastTourHash = tour.hashCode();
				return false;
			}
		} else {
			return false;
		}

		return true;
	}

	/*
	 * Alle zu ladende Tiles fuer die Tour zusammenbauen
	 */
	private Hashtable collectTileKeys(MapDescriptor mapDesc,
			Hashtable tileNames) {
		// Adds this layer's tiles for the tour to tileNames and returns it. The first point gets a
		// margin of half a tile, each later segment is covered by collectLineTiles, and each extra
		// point adds only the tile it falls in.
		if (tileNames == null)
			tileNames = new Hashtable();

		// tileGrid, lastTileX/Y and tilePrefix are per-layer state read by addTileKey, so they are
		// reset before any tile of this layer is added; -1 never equals a valid index.
		this.tileGrid = mapDesc.getMapInfo();
		this.lastTileX = -1;
		this.lastTileY = -1;
		int tileWidth = this.tileGrid.tiledWidth;
		int tileHeight = this.tileGrid.tiledHeight;
		this.tilePrefix = PathUtil.ensureTrailingSlash(FileTask
				.getParent(mapDesc.getMapFileName()));
		Route2 track;
		Route2 trackCopy = track = this.tour.getPoints();
		int pointCount = track.size;
		int[] t2xy = new int[2];
		Object[] trackArr = trackCopy.toArray();
		// A track with one point or none adds no tiles here.
		if (pointCount > 1) {
			mapDesc.toXyPointInto((TrackPoint) trackArr[0], t2xy);
			this.collectTilesAround(t2xy[0], t2xy[1], tileWidth, tileHeight,
					tileWidth / 2, tileNames);

			for (int i = 1; i < pointCount; i++) {
				TrackPoint lastPoint = (TrackPoint) trackArr[i];
				// t2xy still holds the previous point, so its values are saved before the current
				// point overwrites them.
				int lastX = t2xy[0];
				int lastY = t2xy[1];
				mapDesc.toXyPointInto(lastPoint, t2xy);
				int x = t2xy[0];
				int y = t2xy[1];
				this.collectLineTiles(lastX, lastY, x, y, tileNames);
			}
		}

		Route2 lonLatPoints;
		Route2 lonLatPointsCopy = lonLatPoints = this.tour.getExtraPoints();
		if ((pointCount = lonLatPoints.size) > 1) {
			mapDesc.toXyPointInto((TrackPoint) lonLatPointsCopy.get(0), t2xy);

			for (int i = 0; i < pointCount; i++) {
				mapDesc.toXyPointInto((TrackPoint) lonLatPointsCopy.get(i), t2xy);
				// Integer division gives the tile index; for example, x 700 with 256-pixel tiles
				// gives column 2.
				int downloadedFiles = t2xy[0] / tileWidth;
				int requiredFiles = t2xy[1] / tileHeight;
				this.addTileKey(downloadedFiles, requiredFiles, tileNames);
			}
		}

		return tileNames;
	}

	/*
	 * Alle Tiles entlang einer Linie sammeln
	 */
	private void collectLineTiles(int x1, int y1, int x2, int y2,
			Hashtable tileNames) {
		// Adds the tiles around the end point. For segments whose squared length is over 1000, it
		// also adds tiles around sample points every 121 pixels along the longer axis, each with a
		// margin of 120 pixels.
		int pixelWidthPerCell = 120;
		float xDist = x1 - x2;
		float yDist = y1 - y2;
		int tileWidth = this.tileGrid.tiledWidth;
		int tileHeight = this.tileGrid.tiledHeight;
		int xDistPow2 = (int) (xDist * xDist);
		int yDistPow2 = (int) (yDist * yDist);
		int lastXCell = x2 / tileWidth;
		int lastYCell = y2 / tileHeight;
		// If the end point lies in the tile added last, the whole segment is skipped, including
		// its interior samples.
		if (lastXCell != this.lastTileX || lastYCell != this.lastTileY) {
			this.collectTilesAround(x2, y2, tileWidth, tileHeight,
					pixelWidthPerCell, tileNames);
			if (xDistPow2 + yDistPow2 > 1000) {
				// Stepping along the axis with the larger extent keeps the slope d between -1 and
				// 1; for example, from (0,0) to (600,150) x dominates and d is 0.25.
				boolean xDominant = xDistPow2 > yDistPow2;
				float d;
				if (xDominant) {
					d = yDist / xDist;
				} else {
					d = xDist / yDist;
				}

				if (xDist < 0.0F) {
					xDist = -xDist;
				}

				if (yDist < 0.0F) {
					yDist = -yDist;
				}

				if (xDominant) {
					int xOrigin;
					int yOrigin;
					// Sampling starts at the end with the smaller x, so i counts up from there and
					// y follows i times d.
					if (x1 > x2) {
						xOrigin = x2;
						yOrigin = y2;
					} else {
						xOrigin = x1;
						yOrigin = y1;
					}

					// With an xDist of 600, the samples fall at i = 0, 121, 242, 363 and 484.
					for (int i = 0; (float) i < xDist; i += pixelWidthPerCell + 1) {
						this.collectTilesAround(
								i + xOrigin,
								(int) ((float) i * d + (float) yOrigin),
								tileWidth, tileHeight, pixelWidthPerCell,
								tileNames);
					}
				} else {
					int xOrigin;
					int yOrigin;
					if (y1 > y2) {
						xOrigin = x2;
						yOrigin = y2;
					} else {
						xOrigin = x1;
						yOrigin = y1;
					}

					for (int i = 0; (float) i < yDist; i += pixelWidthPerCell + 1) {
						this.collectTilesAround(
								(int) ((float) i * d + (float) xOrigin), i
										+ yOrigin, tileWidth, tileHeight,
								pixelWidthPerCell, tileNames);
					}
				}
			}

		}
	}

	private void collectTilesAround(int x, int y, int tileWidth,
			int tileHeight, int pixelWidthPerCell, Hashtable tileNames) {
		// Adds the tile under (x, y) and the tiles under the four diagonal corners offset by
		// pixelWidthPerCell; for example, x 300 with offset 120 and 256-pixel tiles checks column
		// 1 (300, 420) and column 0 (180).
		this.addTileKey(x / tileWidth, y / tileHeight, tileNames);
		this.addTileKey((x + pixelWidthPerCell) / tileWidth, (y + pixelWidthPerCell)
				/ tileHeight, tileNames);
		this.addTileKey((x + pixelWidthPerCell) / tileWidth, (y - pixelWidthPerCell)
				/ tileHeight, tileNames);
		this.addTileKey((x - pixelWidthPerCell) / tileWidth, (y + pixelWidthPerCell)
				/ tileHeight, tileNames);
		this.addTileKey((x - pixelWidthPerCell) / tileWidth, (y - pixelWidthPerCell)
				/ tileHeight, tileNames);
	}

	/*
	 * Tile-Adresse in die Liste aufnehmen, falls noch nicht vorhanden
	 */
	private void addTileKey(int xTileNum, int yTileNum, Hashtable tileNames) {
		// A repeat of the last added tile is skipped before its URL is built, and negative indexes
		// are dropped. lastTileX/Y change only when the URL is new, so a repeat of an older tile
		// is caught by containsKey instead.
		if ((xTileNum != this.lastTileX || yTileNum != this.lastTileY)
				&& xTileNum >= 0 && yTileNum >= 0) {
			String tileUri = this.tileGrid.getTileUrl(this.tilePrefix,
					xTileNum, yTileNum);
			if (!tileNames.containsKey(tileUri)) {
				// The URL serves as both key and value, so elements() in loadTiles yields the URLs
				// themselves.
				tileNames.put(tileUri, tileUri);
				this.lastTileX = xTileNum;
				this.lastTileY = yTileNum;
			}

		}
	}

	/*
	 * Mapdescriptor suchen, der beide Koordinaten abdeckt
	 */
	public static MapDescriptor2 findMatchingDescriptor(Coordinate lonLatMin,
			Coordinate lonLatMax) {
		// Returns the first descriptor that has a reference grid whose box, spanned by its points
		// 0 and 2, holds both coordinates. Returns null when no descriptor matches or none could
		// be loaded.
		MapDescriptor2[] mapDesc;
		boolean inMapRefs = true;
		MapDescriptor2 descriptor;
		if ((mapDesc = loadMapDescriptors(1)) != null) {
			for (int i = 0; i < mapDesc.length; i++) {
				descriptor = mapDesc[i];

				boolean matches;
				// The labeled block sets matches to true at the first grid holding both
				// coordinates and falls through to false otherwise.
				search: {
					if (descriptor.refSections != null) {
						for (int j = 0; j < descriptor.refSections.length; j++) {
							Grid rs = descriptor.refSections[j];
							if (lonLatMin.isWithinBox(rs.points[0].latLon,
									rs.points[2].latLon)
									&& lonLatMax.isWithinBox(rs.points[0].latLon,
											rs.points[2].latLon)) {
								matches = true;
								break search;
							}
						}
					}

					matches = false;
				}

				inMapRefs = matches;
				if (inMapRefs) {
					return mapDesc[i];
				}
			}
		}

		return null;
	}

	/*
	 * MapDescriptoren parsen
	 */
	private static void parseMapDescriptors(PropertyMap dProperties,
			boolean autoLoad, Vector descriptorList) {
		// Reads map_name0, map_name1 and so on until the first missing name or 100. Each
		// descriptor takes up to 20 map_refsection<i>_<j> entries, ending at the first empty
		// string.
		String prefix = "";
		// This scratch array is reused for every descriptor, so its used part is copied into an
		// array of exact size before the next one.
		Grid[] refSections = new Grid[20];

		String descName;
		for (int descIdx = 0; descIdx < 100
				&& (descName = (String) dProperties.get(prefix + "map_name"
						+ descIdx)) != null; descIdx++) {
			int version = dProperties.getIntOrZero(prefix + "map_version"
					+ descIdx);
			String refSection_;
			int refCount;

			for (refCount = 0; refCount < 20
					&& (refSection_ = dProperties.getString(prefix
							+ "map_refsection" + descIdx + "_" + refCount))
							.length() != 0; refCount++) {
				refSections[refCount] = new Grid(refSection_);
			}

			// A descriptor without reference sections gets null, which findMatchingDescriptor
			// treats as matching nothing.
			Grid[] refs = null;
			if (refCount > 0) {
				refs = new Grid[refCount];
				System.arraycopy(refSections, 0, refs, 0, refs.length);
			}

			descriptorList.addElement(new MapDescriptor2(descName, refs, version));
		}
	}

	public static MapDescriptor2[] loadMapDescriptors(int typeFlags) {
		// Only bit 1 of typeFlags enables parsing. The method returns null when nothing was
		// parsed; missing properties raise an exception, and any throwable, checked or not, leaves
		// through sneakyThrow without a throws clause.
		try {
			MapDescriptor2[] result;
			PropertyMap properties;
			if ((properties = ContentManager.getInstance().getProperties()) != null) {
				Vector descriptorList = new Vector();
				if ((typeFlags & 1) != 0) {
					parseMapDescriptors(properties, false, descriptorList);
				}

				int count;
				if ((count = descriptorList.size()) > 0) {
					result = new MapDescriptor2[descriptorList.size()];

					for (int i = 0; i < count; i++) {
						result[i] = (MapDescriptor2) descriptorList.elementAt(i);
					}

					return result;
				}

				return null;
			} else {
				throw new Exception("Einstellungen konnten nicht geladen werden. Eventuell keine Netzverbindung(z.B. kein APN aktiv?)");
			}
		} catch (Throwable thrown) {
			throw MapPreloader.<RuntimeException> sneakyThrow(thrown);
		}
	}

	/*
	 * Prueft stichprobenartig, ob fuer die Tour noch Tiles fehlen
	 */
	private static boolean hasUncachedTiles(Track tStart, MapDescriptor mapDesc) {
		// Checks about ten evenly spaced track points of one layer; for example, 95 points give
		// step 9 and indexes 0, 9 up to 90. It returns true at the first sampled tile whose file
		// is missing. Consecutive samples in the same tile check the file once, and any exception
		// yields false.
		MapInfo mi;
		try {
			mi = mapDesc.getMapInfo();
			Route2 trackSegments;
			Route2 pCopy;
			Object[] tArr = (pCopy = trackSegments = tStart
					.getPoints()).toArray();
		
			int maxM = pCopy.size;
			int step;
			// With fewer than ten points the step would be 0, so it becomes the point count and
			// only the first point is checked; for example, 7 points check index 0 only.
			if ((step = maxM / 10) == 0) {
				step = maxM;
			}
			
			if (maxM > 1 && mapDesc != null) {
				int[] xyPointRet = new int[2];
				int lastTileX = -1;
				int lastTileY = -1;
				int currTileX;
				int currTileY;
				int tileIdx = 0;

				while (true) {
					if (tileIdx >= maxM) {
						return false;
					}

					xyPointRet = mapDesc.toXyPointInto((TrackPoint) tArr[tileIdx], xyPointRet);
					currTileX = xyPointRet[0] / mi.tiledWidth;
					currTileY = xyPointRet[1] / mi.tiledHeight;
					if (currTileX != lastTileX || currTileY != lastTileY) {
						lastTileX = currTileX;
						lastTileY = currTileY;
						StringBuffer path = (new StringBuffer()).append(PathUtil.ensureTrailingSlash(FileTask.getParent(mapDesc.getMapFileName())));
						int tileYCopy = currTileY;
						int tileXCopy = currTileX;
						MapInfo mapInfo = mi;
						if (!FileTask.exists3(path
								.append(mi.getTileUrl(null, tileXCopy, tileYCopy, true)).toString())) {
							break;
						}
					}

					tileIdx += step;
				}

				return true;
			} else {
				return false;
			}
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Builds <net path>/<tile size>/maps; for example, a 240x320 screen gives the 256x256 folder.
	 */
	public static String getMapsRoot() {
		ContentManager.getInstance();
		String mapFolder = ContentManager.getNetPath();
		String tileSize;
		return (tileSize = getTileSizeSuffix()) != null ? mapFolder + "/" + tileSize + "/maps"
				: null;
	}

	/*
	 * Kartenverzeichnisse anderer Kachelgroessen suchen
	 */
	public static String[] findMapDirectories() {
		// Lists the net path and keeps entries that open as existing directories whose name lacks
		// the current tile-size suffix. The result is as long as the listing, with null at skipped
		// positions, or null when none qualify or anything fails.
		String mapFolder;
		String tileSize;
		try {
			ContentManager.getInstance();
			mapFolder = ContentManager.getNetPath();
			if ((tileSize = getTileSizeSuffix()) != null) {
				Route2 mapDirList = new Route2();
				FileTask.listFiles(mapFolder, mapDirList);
				Object[] mapDirsData = mapDirList.toArray();
				boolean foundMapDir = false;
				FileConnection conn = null;
				String[] mapDirs = new String[mapDirList.size];

				for (int j = 0; j < mapDirList.size; j++) {
					if (mapDirsData[j] != null) {
						String dirName = mapDirsData[j].toString();

						try {
							conn = (FileConnection) Connector.open(dirName);
							if (conn.exists() && conn.isDirectory()
									&& dirName.indexOf(tileSize) == -1) {
								mapDirs[j] = dirName;
								foundMapDir = true;
							}
						} catch (Exception e) {
						} finally {
							if (conn != null) {
								conn.close();
							}

						}
					}
				}

				return foundMapDir ? mapDirs : null;
			} else {
				return null;
			}
		} catch (Exception ex) {
			return null;
		}
	}

	public static void cleanMapDirectories() {
		String[] mapDirs;
		try {
			// Deletes the directories whose names lack the current tile-size suffix; any error is
			// ignored.
			if ((mapDirs = findMapDirectories()) != null) {
				FileTask.deleteFiles(mapDirs, false);
			}

		} catch (Exception ex) {
		}
	}

	private static String getTileSizeSuffix() {
		// The tile size follows the larger screen side: above 512 gives 512x512, above 256 gives
		// 256x256, and anything else gives 128x128. For example, 360x640 gives 512x512, and when
		// DeviceInfo.isVendor(1) holds the size is 128x128.
		GuiMaster gui = GuiMaster.instance;
		int screenHeight = GuiMaster.getScreenHeight();
		gui = GuiMaster.instance;
		int screenWidth = GuiMaster.getScreenWidth();
		int screenDimension = screenHeight > screenWidth ? screenHeight
				: screenWidth;
		if (DeviceInfo.isVendor(1))
			return "128x128";
		return screenDimension > 512 ? "512x512"
				: (screenDimension > 256 ? "256x256" : "128x128");
	}

	/*
	 * Abfrage, ob NetMaps geladen werden sollen.
	 */
	public static void showMapDownloadPrompt(Displayable screen,
			Callback callback) {
		// When online, the yes answer is given at once with no dialog. Vendor 5 devices get a form
		// and others a yes/no dialog, and the listener answers each one.
		boolean online = DeviceInfo.getInstance().hasFlag(256)
				|| DeviceInfo.isVendor(5) && AppContext.isAvailable();
		NetMapPromptListener netMapLoader = new NetMapPromptListener(online,
				screen, (Callback) null);
		if (online) {
			// Passing a null screen means no ticker is shown while loading.
			netMapLoader.commandAction(Dialogs.yesCommand, (Displayable) null);
			return;
		}

		if (DeviceInfo.isVendor(5)) {
			Dialogs.showForm("Netzkarten",
					"Es liegen noch keine Netzkarten am Handy vor welche f\u00fcr den Tourenservice notwendig sind. Mit der Option 'Ok' werden diese jetzt ONLINE geladen.",
					netMapLoader);
			return;
		}

		Dialogs.showYesNo("Netzkarten",
				"Es liegen noch keine Netzkarten am Handy vor welche f\u00fcr den Tourenservice notwendig sind. Mit der Option 'Ok' werden diese jetzt ONLINE geladen.",
				netMapLoader);
	}

	/**
	 * Called when the user declines the preload prompt, so tryStartPreload skips this tour
	 * afterwards.
	 */
	static int setLastTourHash(int hash) {
		lastTourHash = hash;
		return hash;
	}

	static boolean resetPreloadFlag(boolean flag) {
		preloadStarted = false;
		return false;
	}

	/*
	 * Reicht eine Checked Exception ohne throws-Deklaration weiter
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(
			Throwable thrown) throws T {
		// The cast to T is erased at runtime, so the throwable leaves unchanged even if it is
		// checked; the RuntimeException return type lets callers write throw sneakyThrow(...).
		throw (T) thrown;
	}
}
