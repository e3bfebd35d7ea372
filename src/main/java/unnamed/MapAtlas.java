/*
 * Models an atlas: a descriptor that groups several map layers, each a MapEntry with a name and a
 * type, and tracks which layer is current. Layers are read from numbered mapType/mapName
 * properties. linkMaps then resolves them against a table of loaded map descriptors, raising each
 * matched descriptor's refCount and dropping unmatched layers. The static loadAll entry point
 * either scans the map and atlas folders or reads stored descriptors, links atlases to maps, and
 * then filters the combined array by flag bits. Per-atlas queries such as containsPoint,
 * selectMapAt and asMapDescriptor use the linked projections and currentIndex, so linking must
 * come before them.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class MapAtlas extends MapDescriptorBase {
	/**
	 * Layers in property order; after linkMaps, every entry that remains has a non-null
	 * projection.
	 */
	public Vector maps = new Vector();

	/**
	 * Index into maps of the active layer, read by asMapDescriptor and checkEncryption and kept in
	 * range by setIndex, move and selectMapAt.
	 */
	int currentIndex = 0;

	/**
	 * Reads an atlas manifest at the given path and passes true as alterPathFileNames; a path
	 * containing "/net/" gets descriptor kind 14 instead of 2.
	 */
	private MapAtlas(String recordPath) throws Exception {
		super(recordPath.indexOf("/net/")==-1?2:14);
		loadFromFile(true, recordPath);
	}

	/**
	 * Rebuilds an atlas from serialized bytes and stores the given index as its recordId; its
	 * layers stay unlinked until linkMaps runs.
	 */
	public MapAtlas(byte[] map, int index) {
		super(2);
		loadFromBytes(false, map, "");
		recordId=index;
	}

	protected final void loadFromProperties(boolean alterPathFileNames, PropertyMap properties, String description) throws Exception {
		super.loadFromProperties(alterPathFileNames, properties, description);
		int i = 0;
		String ui = null;
		String uname = null;
		MapEntry layer;
		try {
			// Keys run mapType0, mapType1 and so on, and stop at the first missing type, so a gap
			// in the numbering hides later layers. A missing mapName for an existing type throws,
			// and the empty catch keeps the layers read so far.
			while( (ui = (String)properties.get("mapType"+i)) != null ){
				uname = properties.getRequired("mapName"+i);
				layer = new MapEntry(ui, uname);
				this.maps.addElement( layer );
				i++;
			}
		} catch(Exception e){}
	}

	private static MapDescriptorBase[] loadAtlases(String rootPath, Vector atlases) throws Exception {
		Vector vList = new Vector();
		FileConnection connection;
		int i = 0;
		String fileName = null;
		// The connection is opened before the try, so a failure to open propagates without a
		// close.
		connection = (FileConnection)Connector.open(rootPath, Connector.READ);
		try {
		// Atlas paths collected during the map scan are loaded first; a failure here is not caught
		// and aborts the whole load.
		if (atlases!=null){
			for (i=0; i<atlases.size(); i++){
				MapAtlas sa = new MapAtlas((String)atlases.elementAt(i));
				vList.addElement(sa);
			}
		}
		if (connection.exists()) {
			if (!connection.isDirectory()) {
				throw new GpsException("0058 MapAtlas.reload() - Root must be a diretory!");
			}
			// Recursive listing that includes hidden entries; names starting with a dot are
			// skipped, only names containing "atlas.mf" in any case are loaded, and each load
			// failure is logged and skipped.
			Enumeration enm = connection.list("*",true);
			while (enm.hasMoreElements()) {
				fileName = enm.nextElement().toString();
				if(!(fileName.charAt( 0 ) == '.') && (fileName.toLowerCase().indexOf("atlas.mf")!=-1) ) {
					String tName = connection.getURL() + fileName;
					try {
						MapAtlas sa = new MapAtlas(tName);
						vList.addElement(sa);
					}
					catch(Exception e){
						Log.logException("Atlas load ",e);
					}
				}
			}
		}
		} finally {
			connection.close();
		}
		MapDescriptorBase[] tAtlas = MapDescriptorBase.toArray(vList);
		// The full list is stored as kind 2 descriptors, which lets later calls without bit 4 read
		// it back through loadDescriptors(2,-1).
		MapDescriptorBase.saveDescriptors(2, tAtlas );
		return tAtlas;
	}

	private static void linkAtlases(MapDescriptorBase[] maps, MapDescriptorBase[] atlas){
		// linkMaps looks up each layer by its lowercased name in this table.
		Hashtable mapTab = MapDescriptor3.indexByKey(maps);
		for (int i=0; i<atlas.length; i++){
			MapAtlas atlsa = (MapAtlas)atlas[i];
			atlsa.linkMaps(mapTab);
		}

	}

	/**
	 * Looks up each layer's lowercased name; a hit that is a MapDescriptor becomes the layer's
	 * projection and gets its refCount raised, and anything else removes the layer. The i-- keeps
	 * the loop from skipping the element that slides into the freed slot. Calling this twice
	 * raises refCount twice.
	 */
	public void linkMaps(Hashtable map){
		for (int i=0; i<maps.size(); i++){
			MapEntry layer = (MapEntry)maps.elementAt(i);
			Object o = map.get(layer.name.toLowerCase());
			if (o !=null && o instanceof MapDescriptor ){
				layer.projection = (MapDescriptor)o;
				layer.projection.refCount++;
			}
			else{
				maps.removeElementAt(i);
				i--;
			}
		}

	}

	/**
	 * Appends mapNameN and mapTypeN pairs, numbered from 0, after the base properties; these are
	 * the same keys loadFromProperties reads back.
	 */
	public final String toPropertyString(boolean forTransfer) {
		StringBuffer result = new StringBuffer(512);
		result.append(super.toPropertyString(forTransfer));
		result.append("\n");
		int n = 0;
		String ln;
		for (Enumeration e = maps.elements(); e.hasMoreElements(); )
		{
			MapEntry layer = (MapEntry)e.nextElement();
			ln = "mapName"+n+"=";
			result.append(ln);
			result.append(layer.name);
			result.append("\n");
			ln = "mapType"+n+"=";
			result.append(ln);
			result.append(layer.type);
			result.append("\n");
			n++;
		}
		return result.toString();
	}

	/**
	 * Returns the map with the largest resolution ratio to target among maps that contain location
	 * and whose mapPath is not a prefix of target's nickName. A ratio of 0 or less never wins, so
	 * the result is null when nothing qualifies or when an exception is logged.
	 */
	public static MapDescriptorBase findNearest(MapDescriptorBase target, Coordinate location, MapDescriptorBase[] maps){
		MapDescriptorBase result = null;
		double ratio = 0;
		MapDescriptor trg = null;
		MapDescriptor to = null;	
		double res = 0;
		try {
			trg  = target.asMapDescriptor();
			// With no list given, every atlas and map is loaded with filter 3.
			if (maps == null) maps = loadAll(3,null) ;
			for (int i = 0; i < maps.length ; i++) {
				to = maps[i].asMapDescriptor();
				if (!target.nickName.startsWith(to.mapPath) && to.toXyPointInMap(location) != null) {
					res = trg.getResolutionRatio(to);
					if (ratio < res){
						ratio = res;			
						result = maps[i];
					}
				}
			}
		} catch (Exception e) {
			Log.logException("", e);
		}
		return result;

	}

	public static MapDescriptorBase[] filterByLocation(MapDescriptorBase[] maps, Coordinate position){
		Vector result = new Vector();
		for (int i=0; i < maps.length; i++){
			if ( maps[i].containsPoint(position))
			result.addElement(maps[i]);
		}
		return MapDescriptorBase.toArray(result);
	}

	/**
	 * Collects the maps that contain any route point, in order of first hit, and sets each map's
	 * referencePoint to the first route point found inside it; an empty route gives null.
	 */
	public static MapDescriptorBase[] selectForRoute(MapDescriptorBase[] maps, Route2 point)  {
		Vector result = new Vector();
		Route2 pts = point;
		int size;
		if((size=pts.size)==0) return null;
		Coordinate c = null;
		Object[] crd = pts.getElements();
		int j = 0;
		for (j = 0; j < size; j++){
			c = (Coordinate)crd[j];
			for (int i=0; i <maps.length; i++ ){
				if(!result.contains(maps[i]) && maps[i].containsPoint(c)) {
					maps[i].referencePoint = c;
					result.addElement(maps[i]);
				}
			}
		}
		c = (Coordinate)point.get(size-1);
		for (int i=0; i <maps.length; i++ ){
			if(!result.contains(maps[i]) && maps[i].containsPoint(c)) {
				maps[i].referencePoint = c;
				result.addElement(maps[i]);
			}
		}
		return MapDescriptorBase.toArray(result);
	}

	/**
	 * Compares the trimmed folderName with fileName exactly, case included; returns -1 when
	 * nothing matches.
	 */
	private static int indexOfFile(MapDescriptor2[] maps, String fileName){
		for (int i=0; i < maps.length; i++){
			String folder = maps[i].folderName;
			if (folder != null && folder.trim().equals(fileName) ){
				return i;
			}
		}
		return -1;
	}

	/**
	 * XOR of the hash codes of every lowercased entry name under the maps root; the result is 0
	 * when the root is missing, is not a directory, or the listing fails. XOR ignores listing
	 * order, so the value changes when names are added, removed or renamed, and two identical
	 * names cancel out.
	 */
	public static int mapsChecksum() {
		FileConnection connection = null;
		int result = 0;
		String rootPath;
		try {
			rootPath = AppContext.instance.translate("maps");
			connection = (FileConnection)Connector.open(rootPath, Connector.READ);
			if (!connection.exists()) {
				return 0;
			}
			if (!connection.isDirectory()) {
				return 0;
			}
			Enumeration enm = connection.list("*",true);
			while (enm.hasMoreElements()) {
				result ^= enm.nextElement().toString().toLowerCase().hashCode();
			}
		} catch (Exception e) {

		}finally{
			if (connection!=null) {
				try {
					connection.close();

				} catch (Exception e1) {}
			}
            
		}
		return result;
	}

	/**
	 * Finds the atlas.mf files under the maps root and returns the folder path of each one that no
	 * descriptor folderName matches, or whose manifest fails to load.
	 */
	private static String[] findStaleFiles() throws Exception {
		String rootPath;
		int i = 0;
		String atName = "/atlas.mf";
		Vector tFiles = new Vector();
		MapDescriptor2[] maps;
		rootPath = MapPreloader.getMapsRoot();
		FileTree tree = new  FileTree(1, new String[]{rootPath});
		int rootL;
		int nodeCount = tree.entries.size();
		String path;
		maps = MapPreloader.loadMapDescriptors(3);
		for (i=0; i<nodeCount; i++){
			path = tree.getEntry(i).relativePath;
			rootL = 0;
			if (path.startsWith("/"))rootL=1;
			// Removes an optional leading slash and the last atName.length() characters, so
			// "/topo/atlas.mf" becomes "topo", the form that is compared with folderName.
			path = path.substring(rootL,path.length()-atName.length());
            
			int index = indexOfFile(maps,path);
			path = PathUtil.ensureTrailingSlash(rootPath)+path;
			if (index < 0) { // no map corresponds to a folder
				tFiles.addElement(path);
			}else{
				try {
					// Loaded only to test that the manifest parses; the object is then discarded.
					MapAtlas  atlas = new MapAtlas(tree.getEntry(i).url);
				}
				catch (Exception e) {
					tFiles.addElement(path);
					e.printStackTrace();
				}
			}
		}
		String[] result = new String[tFiles.size()];
		for (i=0; i<tFiles.size(); i++) {
			result[i] = (String) tFiles.elementAt(i);
		}
		return result;
	}

	/**
	 * Filter bits: 1 atlases, 2 also the maps, 4 rescan maps, 8 sorting (throws), 0x10 keep referenced atlases, 0x20
	 * freshen, 0x40 only flag 4, 0x80 only flag 0x10. Without bit 1 the method throws after
	 * loading maps.
	 */
	public static MapDescriptorBase[] loadAll(int filter, StringBuffer corrupt) {
		try {
			return loadAllChecked(filter, corrupt);
		} catch (Throwable t) {
			// Failures pass on unchanged, without a throws clause.
			throw MapAtlas.<RuntimeException>sneakyThrow(t);
		}
	}

	/**
	 * The order of steps matters: stale folders are deleted and map sets reloaded before the scan,
	 * maps load before atlases so the scan can hand over atlas paths, and atlases are linked
	 * before the refCount filter reads the counts.
	 */
	private static MapDescriptorBase[] loadAllChecked(int filter, StringBuffer corrupt) throws Exception {
		MapDescriptorBase[] result;
		MapDescriptorBase[] atlas  = null;
		boolean getAtlas  = (filter & 1) > 0;
		boolean getMaps   = (filter & 4) > 0;
		boolean unused    = (filter & 0x10) > 0;
		boolean freshen   = (filter & 0x20) > 0;
		boolean in_pack   = (filter & 0x40) > 0;
		boolean sectioned = (filter & 0x80) > 0;
		// Freshening needs bit 4 as well. It deletes the folders findStaleFiles reports, ignores
		// delete errors, and then reloads each map set.
		if (freshen && getMaps ){
			ContentManager.getInstance().reloadProperties();
			String[] toDelete = findStaleFiles();
			for (int i=0; i<toDelete.length; i++){
				Log.writeLog("   toDelete: \""+toDelete[i]+"\"");
			}
			try {
				FileTask.deleteFiles(toDelete, true);
			}
			catch (Exception ed) {
			}
			MapDescriptor2[] descs = MapPreloader.loadMapDescriptors(3);
			if (descs != null) {
				for (int i = 0; i < descs.length ; i++) {
					MapPreloader.loadMapSet(descs[i]);
				}
			}

		}

		Vector atlasVector = null;
		// Only a scan with both bits collects the atlas paths found among the maps; loadAtlases
		// then loads those first.
		if (getAtlas && getMaps ) atlasVector = new Vector();	
		if (getMaps){
			try {
				result = MapDescriptor.loadMapDescriptors(AppContext.instance.translate("maps"), corrupt, atlasVector,freshen);
			} catch (Exception e) {
				throw e;
			}
		}
		else {
			// Without bit 4, the stored kind 1 descriptors are read instead of scanning.
			result = MapDescriptorBase.loadDescriptors(1,-1);
		}
		if (getAtlas) {
			if (getMaps ) {
				atlas = loadAtlases(AppContext.instance.translate("atlas"), atlasVector);
			}
			else {
				atlas = MapDescriptorBase.loadDescriptors(2,-1);
			}
			linkAtlases(result, atlas);
		}
		if (getAtlas) {
			// Atlases come first; with bit 2 the maps follow, and the refCount filter below drops
			// those an atlas already holds. Without bit 2 only atlases are returned.
			if ((filter & 2) > 0 && result != null && atlas != null) {
				MapDescriptorBase[] all = new MapDescriptorBase[atlas.length + result.length];
				System.arraycopy(atlas, 0, all, 0, atlas.length);
				System.arraycopy(result, 0, all, atlas.length, result.length);
				result = all;
			} else {
				result = atlas;
			}
			if ((filter & 8)>0 ) {	
				throw new Exception("Sorting is not implemented!");
			}
			// Keeps entries with flag 0x10 in two passes, counting and then copying; for example,
			// flags 0x14 and 0x04 give a one-element array.
			if (sectioned && result != null) {
				int cnt = 0;
				for (int i = 0 ; i <result.length ; i ++ ){
					if ((result[i].flags&0x10)>0) cnt++ ;
				}
				MapDescriptorBase[] tResult = new MapDescriptorBase[cnt];
				if (cnt >0) {
					 cnt = 0;
					for (int i = 0 ; i <result.length ; i ++ ){
						if ((result[i].flags&0x10)>0) {
							tResult[cnt] = result[i] ;
							cnt++;
						}
						
					}
				}
				result = tResult;
			}
			// Same two-pass filter, on flag 4.
			if (in_pack    && result != null) {
				int cnt = 0;
				for (int i = 0 ; i <result.length ; i ++ ){
					if ((result[i].flags& 4)>0) cnt++ ;
				}
				MapDescriptorBase[] tResult = new MapDescriptorBase[cnt];
				if (cnt >0) {
					 cnt = 0;
					for (int i = 0 ; i <result.length ; i ++ ){
						if ((result[i].flags& 4)>0) {
							tResult[cnt] = result[i] ;
							cnt++;
						}
						
					}
				}
				result = tResult;
			}
			// Without bit 0x10, drops entries whose refCount is above 0, that is maps some atlas
			// links to; if every entry is referenced, the result is empty.
			if (unused  == false && result != null) {
				int cnt = 0;
				for (int i = 0 ; i <result.length ; i ++ ){
					if (result[i].refCount > 0) cnt++ ;
				}
				if (cnt > 0) {
					MapDescriptorBase[] tResult = new MapDescriptorBase[result.length-cnt];
					 cnt = 0;
					for (int i = 0 ; i <result.length ; i ++ ){
						if (result[i].refCount==0) {
							tResult[cnt] = result[i] ;
							cnt++;
						}
						
					}
					result = tResult;
				}
			}
		}else {
			throw new Exception("Neither Maps nor Atlanten are requested, ??");	
		}
		return result;
	}

	public final MapEntry[] getMaps() {
		MapEntry maps2[] = new MapEntry[maps.size()];
		for (int i = 0; i < maps.size(); i++) {
			maps2[i] = (MapEntry)maps.elementAt(i);
		}
		return maps2;
	}

	public final void setIndex(int i) {
		// The value 0x0f423f selects the last layer. Negative indexes and indexes at or past the
		// layer count are ignored.
		if (i == 0x0f423f) {
			i = maps.size() - 1;
		}
		if (i < 0 || i >= maps.size()) {
			return;
		}
		else {
			currentIndex = i;
		}
	}

	/**
	 * Steps currentIndex by i and clamps it to the layer range. It returns false only when the
	 * index is already at the end in the direction of i; for example, from index 1 of 3 layers,
	 * move(5) lands on 2 and returns true.
	 */
	public final boolean move(int i) {
		if (i > 0 && currentIndex >= maps.size() - 1) {
			return false;
		}
		if (i < 0 && currentIndex == 0) {
			return false;
		}
		currentIndex += i;
		if (currentIndex >= maps.size()) {
			currentIndex = maps.size() - 1;
		}
		if (currentIndex < 0) {
			currentIndex = 0;
		}
		return true;
	}

	public final MapDescriptor getMapData( int i){
		// Returns null for an index past the end; a negative index is not checked here.
		if ( maps != null && maps.size() > i) return ((MapEntry)maps.elementAt(i)).projection;
		
		return null;	
		
	}

	/**
	 * Resolves to the current layer's projection, so callers that treat an atlas as one map see
	 * its active layer.
	 */
	public final MapDescriptor asMapDescriptor() {
		return getMapData(currentIndex);
	}

	/**
	 * Combines nickName with the layer count, so equals treats atlases as equal only when both
	 * names and layer counts match.
	 */
	public final int hashCode() {
		return nickName.hashCode() ^ maps.size();
	}

	public final boolean equals(Object obj) {
		if ((obj instanceof MapAtlas) && ((MapAtlas)obj).nickName.equals(nickName) && hashCode() == ((MapAtlas)obj).hashCode()) {
			return true;
		}
		return false;
	}

	public final int checkEncryption(StringBuffer details) {
		return asMapDescriptor().checkEncryption(details);
	}
	
	/**
	 * Keeps the current layer if it covers p, and otherwise selects the first layer that does;
	 * currentIndex is unchanged if no layer covers p or p is null.
	 */
	public final void selectMapAt(Coordinate p) {
		MapEntry layer;
		if( p != null ) {
			if( currentIndex >= 0 ) {
				layer = (MapEntry)maps.elementAt(currentIndex);
				if (layer.projection.containsPoint(p)) return;
			}
			for( int i = 0; i < maps.size(); i++ ) {
				layer = (MapEntry)maps.elementAt(i);
				if( layer.projection.containsPoint(p) ) {
					currentIndex = i;
					return;
				}
			}
		}
	}
     
	public final boolean containsPoint(Coordinate p){ 
		if (indexOfCovering(p)!=-1) return true;
		return false;
	}

	/**
	 * In an atlas with flag 0x10, a layer matches if p lies in the box spanned by points 0 and 2
	 * of any of its refSections, or if it has no refSections. Otherwise the layer's own
	 * containsPoint decides. The first match wins.
	 */
	public final int indexOfCovering(Coordinate p) {
		MapEntry layer;
		MapDescriptor dscr;
		if( p != null ) {
			for( int i = 0; i < maps.size(); i++ ) {
				layer = (MapEntry)maps.elementAt(i);
				if ((super.flags & 0x10)!=0 ) {
					boolean inside = false;
					dscr = layer.projection;
					if (dscr.refSections != null && dscr.refSections.length>0 ){
						for (int j=0; j<dscr.refSections.length ;j++ ){
							if (p.isWithinBox(dscr.refSections[j].points[0].latLon, dscr.refSections[j].points[2].latLon)){
								inside = true;
								break;
							}
						}
					}
					else {
						inside = true;
					}
					if (inside ) return i;
					continue;
				}
				if (layer.projection.containsPoint(p)) return i;
			}
		}
		return -1;
	}
	
	/**
	 * Size description of the first layer; returns null when there are no layers, when the layer
	 * is unlinked, or when an exception is logged.
	 */
	public final String getDescription() {
		String result;
		MapEntry layer;
		try {
			if (maps.size()<=0 || (layer = (MapEntry)maps.elementAt(0)).projection ==null) return null; 
			result = layer.projection.getSizeDescription();
			return result;
		}catch (Exception e) {
			Log.logException("getSizeKm", e);
			return null;
		}
	}

	public final String getRecordIdText() {
		return "@" + super.getRecordIdText();
	}

	/**
	 * Filter 1 reads the stored atlases, while inpack uses 7, which scans the maps and returns
	 * atlases followed by maps; the loop keeps only atlases and matches nickName exactly.
	 */
	static MapAtlas findByName(String name,boolean inpack) throws Exception {
		int filter = 1;
		if (inpack ) filter = 7;
		MapDescriptorBase[] maps = MapAtlas.loadAll(filter , null);
		if (maps != null) {
			for (int i = 0; i < maps.length; i++) {
				if (maps[i] instanceof MapAtlas) {
					MapAtlas atlas = (MapAtlas) maps[i];
					if (atlas.nickName.equals(name)) return atlas;
				}
			}
		}
		return null;
	}

	/**
	 * Erasure removes the check from the cast to T, so any Throwable, checked or not, leaves
	 * through the declared RuntimeException return type; no value is ever returned.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
