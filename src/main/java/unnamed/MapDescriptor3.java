package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public abstract class MapDescriptor3 {
	/**
	 * Path to load Map-File from.
	 */
	public String mapPath;
		
	/**
	 * Load properties from key-value-pairs. An empty "MapPath" value keeps the current path.
	 */
	protected void loadFromProperties(boolean hostLoad, PropertyMap hash, String filePath) throws Exception {
		try{
			String mapPath;
			// getString returns "" for a missing key, so a file without MapPath also keeps the
			// current path.
			if((mapPath = hash.getString("MapPath")).length()>0) this.mapPath = mapPath;
		} catch (RuntimeException e){
			// Any RuntimeException from reading the properties is rethrown as a checked Exception
			// prefixed with the file path. The sneaky rethrow lets it pass without a throws
			// clause.
			throw sneakyThrow(new Exception("LoadableObject(\"" +filePath+ "\") " +e.getMessage()));
		}
	}
	
	/**
	 * Load/read VectorMap-descriptor-File from Stream. Stream must contain key=value pairs separated
	 * by line-breaks.
	 */
	private void loadFromStream(boolean hostLoad, InputStream is, String filePath) throws Exception {
		PropertyMap hash;
	    (hash = new PropertyMap(20)).readFrom(is);
	    loadFromProperties(hostLoad, hash, filePath);
	}
		
	/**
	 * Load/deserialize one VectorMap from stream within given file-connection.
	 */
	public void loadFromConnection(boolean loadHostMap, FileConnection fc){
		try{
			if(fc==null) throw new GpsException("0112 load(FileConnection) - fc==null");
			String fileName = fc.getURL();
			if(!fc.exists()) throw new GpsException("0113 Mapdescriptor(\"@\") does not exist anymore, Please reload.", fileName);
			InputStream is = null;
			try{
				if((is = fc.openInputStream())==null) throw new GpsException("0114 Mapdescriptor(\"@\") Could not open InputStream!", fileName);
				loadFromStream(loadHostMap, is, fileName);
			} catch (Exception e) {
				// Every failure to open or parse, including the 0114 case, is rewrapped with the
				// 0115 prefix. The finally block closes the stream in every case.
				throw new GpsException("0115 Mapdescriptor(\"@\") " +e.getMessage(), fileName);
			} finally {
				if(is!=null) is.close();
			}
			
	        // This runs after the properties are loaded, so the connection's own location replaces
	        // any MapPath read from the file. A path containing a dot is taken as already naming
	        // the file; otherwise the name is appended, e.g. "/e/maps/" + "x.map".
	        if(fc.getPath().indexOf('.')>=0) mapPath = fc.getPath();
	        else mapPath = fc.getPath() + fc.getName();
	        
	        if(mapPath.charAt(0)=='/') mapPath ="file://" + mapPath;
	        else mapPath ="file:///" + mapPath;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	/**
	 * Load VectorMap by name. Note, method load(FileConnection) is more efficient, since it can be reused.
	 */
	public final void loadFromFile(boolean loadHostMap, String filename){
		try{
			if(filename==null) throw new GpsException("0116 load(file_name) - file_name==null!");
			FileConnection fc = (FileConnection)Connector.open(filename, Connector.READ);
				// The connection is closed even when loading throws.
				try{
					loadFromConnection(loadHostMap, fc);
			} finally {
				if(fc!= null) fc.close();
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	/**
	 * Load map-Descriptor from byte-array (for caching, search).
	 */
	public final void loadFromBytes(boolean loadHostMap, byte[] bytes, String filename){
		try{
			loadFromStream(false, new ByteArrayInputStream(bytes), filename);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

    final private static String PROP_MAPPATH = "MapPath";
	
	public String toPropertyString(boolean isHost){
		// This writes one key=value line, the same format loadFromStream reads back.
		return "" +PROP_MAPPATH+ "=" +mapPath+ "\n";
	}
	
	/**
	 * Serialize LoadableObjectDescriptor to byte-array
	 */
	public final byte[] toBytes(boolean isHost){
		try{
			// The fallback uses the platform default encoding when ISO8859_1 is not supported.
			return toPropertyString(false).getBytes("ISO8859_1");
		} catch (Exception ex){
			return toPropertyString(false).getBytes();
		}
	}
	
    /**
     * Key identifying this descriptor.
     */
    public abstract String getKey();

	/**
	 * Create index mapping {@link #getKey()} (in lower case) to MapDescriptor3 objects.
	 */
	public static Hashtable indexByKey(MapDescriptor3[] mapDescriptors){
		// A null array gives null, not an empty table.
		if(mapDescriptors==null) return null;
		Hashtable ht = new Hashtable();
		for (int i = 0; i < mapDescriptors.length; i++) {
			// Keys are lower-cased, so lookups must lower-case too. Keys that are equal ignoring
			// case keep the last descriptor.
			ht.put(mapDescriptors[i].getKey().toLowerCase(), mapDescriptors[i]);
		}
		return ht;
	}

	/**
	 * Rethrows any throwable without declaring it.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is unchecked and erased, so the original throwable propagates unchanged. The
		// return type lets callers write "throw sneakyThrow(...)".
		throw (T) thrown;
	}
}
