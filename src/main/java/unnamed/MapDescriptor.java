package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * This <code>MapDescriptor</code> represents one map. It scans all directorys
 * for a mapdescriptor text file (map.mf), to identify contained maps. If a map
 * directory is found the file is read and the <code>MapDescriptor</code>
 * instance is filled with all the detail information of the contained map.
 */
public final class MapDescriptor extends MapDescriptorBase {

	Grid[] refSections = null;
	public int mapWidth;
	public int mapHeight;
	private MapInfo mapInfo;

	private MapDescriptor(String mapPath, boolean zipReference) throws Exception {
		// A path containing "/net/" gives type 13; every other path gives type 1.
		super(mapPath.indexOf("/net/") == -1 ? 1 : 13);
		// Only size and reference sections are read here; getMapInfo reads the rest of the file on
		// first use.
		loadFromFile(false, mapPath);
	}

	public MapDescriptor(byte buff[], int _recordId) throws Exception {
		super(1);
		loadFromBytes(false, buff, "");
		// Set after loading, so the id read from the record bytes is not the one kept.
		recordId = _recordId;
	}

	public final int supportsEncryption() {
		// Map files of version 7 or later report 1; older ones report 0.
		if (version >= 7) {
			return 1;
		}
		return 0;
	}

	public final MapInfo getMapInfo() {
		try {
			// Reads the full map.mf on the first call and reuses the result afterwards. Checked
			// failures come back as a RuntimeException that carries only the message.
			if (mapInfo == null) {
				loadFromFile(true, getMapFileName());
			}
		} catch (Exception ex) {
			throw new RuntimeException(ex.getMessage());
		}
		return mapInfo;
	}

	/**
	 * Calculates the ratio between the distance covered by 100 horizontal
	 * pixels of this map and of the given map.
	 * 
	 * @param map2
	 *            The map to which the resolution ratio is calculated to.
	 * @return the resolution ratio.
	 */
	public final double getResolutionRatio(MapDescriptor map2) {
		Projection proj1 = getMapInfo().projection;
		Projection proj2 = map2.getMapInfo().projection;
		// For example, if 100 pixels span 200 m here and 50 m on map2, the ratio is 4.0.
		double res1 = proj1.toGeoPoint(0, 0).distanceTo(
				proj1.toGeoPoint(100, 0));
		double res2 = proj2.toGeoPoint(0, 0).distanceTo(
				proj2.toGeoPoint(100, 0));
		return res1 / res2;
	}

	public final Coordinate toCoordinate2(int x, int y) {
		try {
			return getMapInfo().projection.toGeoPoint(x, y);
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.logException("toCoordinate() x=" + x + " y" + y + " " + getMapInfo().mapName, ex);
			// Returns null when conversion fails.
			return null;
		}
	}

	public final int[] toXyPoint2(Coordinate point) {
		try {
			return getMapInfo().projection.toPixel(point);
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.logError("toXyPoint() " + ex);
		}
		// On failure {0, 0} is returned, which looks the same as the top-left pixel.
		return new int[] { 0, 0 };
	}

	public final int[] toXyPointInto(Coordinate point, int[] out) {
		try {
			return getMapInfo().projection.toPixel(point, out);
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.logError("toXyPoint() " + ex);
		}
		// On failure a new array is returned, not out.
		return new int[] { 0, 0 };
	}
	
	public final int[] toXyPointInto10(Coordinate point, int[] out,int i) {
		try {
			return getMapInfo().projection.toPixel(point, out, 10);
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.logError("toXyPoint() " + ex);
		}
		return new int[] { 0, 0 };
	}

	public final int hashCode() {
		// XOR of nickname hash and both dimensions; equals compares these values, so it stays
		// consistent with hashCode.
		return nickName.hashCode() ^ mapHeight ^ mapWidth;
	}

	public final boolean equals(Object o) {
		if (o instanceof MapDescriptor) {
			return  ((MapDescriptor) o).nickName.equals(nickName) && (this.hashCode() == ((MapDescriptor) o).hashCode());
		} else {
			return false;
		}
	}

	/**
	 * Loads metadata from a map description textfile (map.mf). If the
	 * 'loadAll' flag is 'true' all metadata of the map file is read.
	 * Otherwise only the map size and the reference sections are read.
	 * 
	 * @param loadAll
	 *            If true, the full file is read into the object, otherwise
	 *            only a short information part is read.
	 * @param propMap
	 *            the properties of the map file
	 * @param file
	 *            the map file name
	 */
	protected final void loadFromProperties(boolean loadAll, PropertyMap propMap,
			String file) throws Exception {
		// Runs first so that version, nickName and type are set before the version checks below.
		super.loadFromProperties(loadAll, propMap, file);
		file = (file != null) ? file : "";
		// Name used in error messages; it falls back to the nickname when no file is given.
		String s = (file.equals("") && nickName != null) ? nickName : file;


		// In old map versions RefPointTopLeftLat, RefPointTopLeftLon, are used!
		try {
			
			// Read for every version, because the old corner boundary below and toXyPointInMap use
			// these sizes.
			int w = propMap.getInt("MapWidth");
			mapWidth = w;
			mapHeight = propMap.getInt("MapHeight");


			// Version 2 or lower stores three corner coordinates, which become a single reference
			// boundary.
			if (version <= 2) {
				Coordinate p1 = new Coordinate(propMap.getRequired("RefPointTopLeftLat"), propMap.getRequired("RefPointTopLeftLon"));
				Coordinate p2 = new Coordinate(propMap.getRequired( "RefPointTopRightLat"), propMap.getRequired("RefPointTopRightLon"));
				Coordinate p3 = new Coordinate(propMap.getRequired("RefPointBottomRightLat"), propMap.getRequired("RefPointBottomRightLon"));
				Grid boundary = new Grid(
						new int[] { 0, w, w }, 
						new int[] { 0, 0, mapHeight }, 
						new Coordinate[] { p1, p2, p3 }
				);
	
				refSections = new Grid[] { boundary };
			}	

			if (version >= 3) {
				// From version 3 on RefSections are used!
				Vector v = new Vector();
				int i = 0;
				String sect = null;
				// Reads RefSection0, RefSection1, and so on. The first missing index ends the
				// list, so a gap hides every later section.
				while ((sect = (String) propMap.get("RefSection" + i)) != null) {
					Grid boundary = new Grid(sect);
					v.addElement(boundary);
					i++;
				}
				refSections = new Grid[v.size()];
				for (i = 0; i < refSections.length; i++) {
					refSections[i] = (Grid) v.elementAt(i);
				}
				
				// At least one section is required from version 3 on.
				if (refSections.length <= 0) {
					throw new Exception("No Reference Section found!");
				}
			}// if version>=3	
		} catch (RuntimeException ex) {
			// Parse failures become checked exceptions tagged MapDescriptor1 plus the file name.
			throw new Exception("MapDescriptor1(\"" + s + "\") " + ex.getMessage());
		}
		// auslesen des restlichen Kartenfiles
		// wenn das Flag für Vollständiges Auslesen gesetzt wurde
		if (!loadAll) {	return;	}
		
		// An existing MapInfo is filled again rather than replaced.
		if (mapInfo == null) {
			mapInfo = new MapInfo();
		}

		try {
			mapInfo.mapName = propMap.getRequired("MapName").toString();
			mapInfo.mapPrefix = propMap.getRequired("MapPrefix").toString();
			mapInfo.mapPath = propMap.getRequired("MapPath").toString();
			
			// create a projection instance depending on the kind of the map
			if (version >= 4) {
				mapInfo.projection = Projection.create(propMap.getRequired("Projection"), refSections);
			} else {
				mapInfo.projection = Projection.create(null, refSections);
			}

			mapInfo.tiledColumns = propMap.getInt("TiledColumns");
			mapInfo.tiledRows = propMap.getInt("TiledRows");
			mapInfo.tiledWidth = propMap.getInt("TiledWidth");
			mapInfo.tiledHeight = propMap.getInt("TiledHeight");
			mapInfo.tiledDelimiter = propMap.getIntOrZero("TiledDelimiter");

			mapInfo.contentKeyId = propMap.getIntOrZero("ContentKeyId");
			mapInfo.mapVersion = propMap.getIntOrZero("MapVersion");

			// before version 5 the mode follows from the content key
			if (this.version >= 5) {
				mapInfo.encryptionMode = propMap.getIntOrZero("EncryptionMode");
			} else {
				// Without an EncryptionMode key, a nonzero content key selects the device-key
				// mode. Otherwise the mode keeps its previous value.
				if (mapInfo.contentKeyId != 0) {
					mapInfo.encryptionMode = MapInfo.ENCRYPTION_MODE_MD5_DEVICEKEY;
				}
			}

			// version 6
			if (this.version >= 6) {
				String contentId = propMap.getString("ContentId");
				// Blank or missing ids leave the fields unchanged.
				if (contentId != null && contentId.trim().length() > 0) {
					mapInfo.contentId = PathUtil.fromHex(contentId);
				}
				String licenseId = propMap.getString("LicenseId");
				if (licenseId != null && licenseId.trim().length() > 0) {
					mapInfo.licenseId = PathUtil.fromHex(licenseId);
				}
				mapInfo.remoteKeyNr = propMap.getIntOrZero("Remotekeynr");
			}

			if (mapInfo.projection instanceof TileProjection) {
				mapInfo.resolution = ((TileProjection) mapInfo.projection).resolution;
			} else {
				Coordinate start = mapInfo.projection.toGeoPoint(0, 0);
				Coordinate end = mapInfo.projection.toGeoPoint(0, mapWidth);
				double distance = start.distanceTo(end);
				// Metres per pixel; for example, 5000 m across 1000 pixels gives 5.0.
				mapInfo.resolution = distance / ((double) mapWidth);
			}

			// "OSM,<param>,<number>" selects an OSM tile source, anything else the local tiles
			String[] tileInfo = PathUtil.split(propMap.getString("TileInfo"), 44, 99);
			boolean isOsm;
			if (tileInfo.length <= 0 || !"OSM".equals(tileInfo[0])) {
				isOsm = false;
			} else {
				// An OSM source needs a name parameter and a number. A non-numeric number throws
				// NumberFormatException, which is wrapped below.
				if (tileInfo.length < 3) {
					throw new Exception("checkType: " + "OSM" + " Not enought parameters passed! expected: " + 3
							+ " actual: " + tileInfo.length);
				}
				isOsm = true;
			}
			mapInfo.tileSource = isOsm
					? new PatternMapNameProvider(tileInfo[1], Integer.valueOf(tileInfo[2]).intValue())
					: new LevelMapNameProvider(this);

			
		} catch (RuntimeException ex) {
			// Failures in the full part are tagged MapDescriptor2.
			throw new Exception("MapDescriptor2(\"" + s + "\") " + ex.getMessage());
		}

	}

	public final String getSizeDescription() {
		StringBuffer sb = null;
		Projection proj = getMapInfo().projection;
		// Tile projections and a missing projection have no size text.
		if ((proj instanceof TileProjection) || proj == null) {
			return null;
		}
		try {
			Coordinate nw = proj.toGeoPoint(0, 0);
			Coordinate ww = proj.toGeoPoint(0, mapWidth);
			Coordinate nn = proj.toGeoPoint(mapHeight, 0);
			int width = (int) nw.distanceTo(ww);
			int height = (int) nw.distanceTo(nn);
			sb = new StringBuffer();
			// Whole kilometres by integer division, so 12345 m by 800 m gives "12x0km".
			sb.append(width/1000).append("x").append(height/1000).append("km");
			return sb.toString();
		} catch (Exception ex) {
			return null;
		}
	}

	public final String getMapFileName() {
		if (mapPath != null) {
			// mapPath is concatenated as is, so it has to end with a separator.
			return mapPath + "map.mf";
		}
		return "map.mf";
	}

	public final void loadFromConnection(boolean loadAll, FileConnection fc) {
		super.loadFromConnection(loadAll, fc);
		// Set after the base load. FileConnection.getPath gives the directory of the file, so
		// mapPath ends up as a file URL of the map directory.
		mapPath = "file://" + fc.getPath();
	}

	public final String toPropertyString(boolean all) {
		StringBuffer sb = new StringBuffer(512);
		if (version <= 2) {
			// Output always uses RefSection keys, which are only parsed from version 3 on, so old
			// descriptors are written as version 3. This changes the field.
			version = 3;
		}
		// The base string has no trailing newline, so one is added before the map keys.
		sb.append(super.toPropertyString(all));
		sb.append("\n");
		sb.append("MapWidth").append("=").append(mapWidth).append("\n");
		sb.append("MapHeight").append("=").append(mapHeight).append("\n");

		if (refSections != null) {
			for (int i = 0; i < refSections.length; i++) {
				sb.append("RefSection" + i).append("=").append(refSections[i].toString()).append("\n");
			}
		}

		// The short form holds exactly the keys that loadFromProperties reads with loadAll false.
		if (!all) {
			return sb.toString();
		}
		// May read the full map.mf from disk.
		MapInfo mi = getMapInfo();
		sb.append("\n");

		sb.append("MapName").append("=").append(mi.mapName).append("\n");
		sb.append("MapPrefix").append("=").append(mi.mapPrefix).append("\n");

		sb.append("TiledColumns").append("=").append(mi.tiledColumns).append("\n");
		sb.append("TiledRows").append("=").append(mi.tiledRows).append("\n");
		sb.append("TiledWidth").append("=").append(mi.tiledWidth).append("\n");
		sb.append("TiledHeight").append("=").append(mi.tiledHeight);
		return sb.toString();

	}

	/**
	 * Recursive scan that adds each readable map.mf to v and each atlas.mf URL to atlases, when
	 * atlases is given.
	 */
	private static void collectMaps(String directory, StringBuffer errlog, Vector v, Vector atlases) throws Exception {
		FileConnection fc = (FileConnection) Connector.open(directory, Connector.READ);
		try {
		if (fc.exists()) {
			if (fc.isDirectory()) {
				String url = fc.getURL() + "map.mf";
				// A directory holding map.mf is a map, and its subdirectories are not scanned.
				if (AppDirectory.fileExists(url)) {
					collectMaps(url, errlog, v, atlases);
				} else {
					url = fc.getURL() + "atlas.mf";
					if (atlases != null && AppDirectory.fileExists(url)) {
						atlases.addElement(url);
					}
					Enumeration e = fc.list("*", true);
					while (e.hasMoreElements()) {
						String d = e.nextElement().toString();
						String dirName = d.toLowerCase();
						// Entries with a dot are skipped unless they contain "map.mf", so only
						// directories and map files are descended into.
						if (!(dirName.indexOf('.') == -1 || dirName.indexOf("map.mf") != -1)) {
							continue;
						}
						// The entry name is used in the URL as listed.
						url = fc.getURL() + d;
						collectMaps(url, errlog, v, atlases);
					}
				}
			} else if (fc.getName().toLowerCase().indexOf("map.mf") != -1) {
				try {
					String url = fc.getURL();
					MapDescriptor md = new MapDescriptor(url, false);
					v.addElement(md);
				} catch (Exception ex) {
					// A map that fails to load is logged to errlog when one is given, and the scan
					// goes on.
					if (errlog != null) {
						errlog.append("\n\n");
						errlog.append(ex.getMessage());
					}
				}
			}
		}
		} finally {
			fc.close();
		}
	}

	private static boolean isAbsoluteUrl(String mapsRoot) {
		return (mapsRoot.indexOf(':', 5) > 0);
	}

	public static MapDescriptorBase[] loadMapDescriptors(String rootDir, StringBuffer errlog, Vector atlases, boolean netRefresh) throws Exception {
		Vector v = new Vector();
		collectMaps(rootDir, errlog, v, atlases);

		// Other roots are scanned only when their maps path has the same style as rootDir.
		boolean nope = isAbsoluteUrl(rootDir);

		// check if more roots are available
		StorageRoot[] roots = AppDirectory.getRoots();

		for (int i = 0; i < roots.length; i++) {
			try {
				if (roots[i].appPath != null) {
					String mapsRoot = PathUtil.ensureTrailingSlash(roots[i].appPath) + "maps/";
					// Skips roots of the other style and rootDir itself, so that root is not
					// scanned twice.
					if (nope != isAbsoluteUrl(mapsRoot) || mapsRoot.equals(rootDir)) {
						continue;
					}
					collectMaps(mapsRoot, errlog, v, atlases);
				}
			} catch (Exception ex) {
				// A failing root is logged and skipped.
				Log.writeLog("E = " + ex.toString());
			}
		}

		// Add all map which are available via the net
		try {
			boolean oldActive = false;
			ContentManager cm = ContentManager.getInstance();
			oldActive = cm.isActive();
			// A net refresh turns the content manager off during the scan. The previous state is
			// restored afterwards.
			if (netRefresh) {
				cm.setActive(false);
			} else {
				cm.setActive(true);
			}
			try {
			String mapsRoot = MapPreloader.getMapsRoot();
			if (mapsRoot != null) {
				mapsRoot = PathUtil.ensureTrailingSlash(mapsRoot);
				Vector a = new Vector();
				collectMaps(mapsRoot, errlog, v, atlases);
			}
			} finally {
				cm.setActive(oldActive);
			}
		} catch (Exception ex) {
			Log.logException("Net reload", ex);
		}
		MapDescriptorBase[] n = MapDescriptorBase.toArray(v);
		// Replaces the whole GPS_MAPS store with this scan, and each descriptor gets its new
		// record id.
		MapDescriptorBase.saveDescriptors(1, n);
		return n;
	}

	public final MapDescriptor asMapDescriptor() {
		return this;
	}

	/**
	 * Returns 0 when the map may be shown, 1 on a missing or mismatched device key, and 2 when the
	 * license check fails.
	 */
	public final int checkEncryption(StringBuffer err) {
		MapInfo mi = getMapInfo();
		int result = 1;
		// Encryption via LicenseId found
		if (mi.encryptionMode == MapInfo.ENCRYPTION_MODE_LICENSEID) {
			try {
				LicenseManager lm = LicenseManager.getInstance();
				LicenseHeader lh = lm.findLicense(mi.contentId);
				// The license is found by content id, and its count must equal remoteKeyNr.
				if (lh == null) {
					return 2;
				}
				if (lh.count != mi.remoteKeyNr) {
					return 2;
				}
			} catch (Exception ex) {
				return 2;
			}
			result = 0;
		}

		// With a nonzero remoteKeyNr the result stays 1 and the content key check below decides.
		if (mi.encryptionMode == MapInfo.ENCRYPTION_MODE_PROF) {
			if (mi.remoteKeyNr == 0) {
				result = 0;
			} else {
				Log.logError("EncryptionMode: ENCRYPTION_MODE_PROF " + "with remotekeynr!=0 ist not implemented yet!" + mi.remoteKeyNr);
			}
		}

		if (mi.encryptionMode == MapInfo.ENCRYPTION_MODE_WMS) {
			result = 0;
		}

		if (result == 0) {
			return result;
		}

		// A map without a content key needs no device check.
		if (mi.contentKeyId == 0) {
			return 0;
		}
		int contentKeyId = 0;
		KeyBlock contentKey = null;

		try {
			int rn = mi.remoteKeyNr;
			// create a piece of contentKey to compare with the map.mf
			contentKey = KeyDeriver.deriveKey(null);
			contentKeyId = contentKey.checksum;
		} catch (Exception ex) {
			Log.logError("Could not create ContentKey!");
			if (err != null) {
				err.append("0118 ContentKey konnte nicht erzeugt werden!");
			}
			return 1;
		}

		// Only the checksum of the derived key is compared with ContentKeyId.
		if (contentKeyId == mi.contentKeyId) {
			return 0;
		}

		Log.logError("ContentkeyId (device): " + contentKeyId);
		Log.logError("mContentKeyId(device): " + mi.contentKeyId);
		if (err != null) {
			err.append("0117 Karte wurde f\u00fcr ein anderes Telefon erzeugt!");
		}
		return 1;
	}

	/**
	 * Converts a coordinate into pixel coordinates of this map.
	 * 
	 * @param point
	 *            the coordinate to convert
	 * @return the pixel coordinates, or null if the point lies outside of
	 *         this map or could not be converted.
	 */
	public final int[] toXyPointInMap(Coordinate point) {
		int[] p = null;
		try {
			p = getMapInfo().projection.toPixel(point);
			// On a 100x50 map only x 0..99 and y 0..49 are accepted.
			if (p != null && p[0] >= 0 && p[1] >= 0 && mapWidth > p[0] && mapHeight > p[1]) {
				return p;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.logError("toXyPoint() " + ex);
		}

		return null;
	}

	public final boolean containsPoint(Coordinate point) {
		// A map without reference sections contains every point.
		if ((refSections == null || refSections.length <= 0)) {
			return true;
		}
		for (int i = 0; i < refSections.length; i++) {
			Grid rs = refSections[i];
			// Each section is tested as the triangle of its first three corners.
			if (point.isInsidePolygonRay(rs.points[0].latLon,
					rs.points[1].latLon,
					rs.points[2].latLon)) {
				return true;
			}
		}
		return false;
	}
}
