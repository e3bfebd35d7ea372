/*
 * Plain data record holding text, size, index, status, flag and priority values together with raw
 * icon and image bytes.
 */
package unnamed;

/**
 *  Datensatz mit Text-, Bild- und Skalierungswerten. 
 * 
 */
public final class GpsRecord {
	public String title;
	public String code;
	public String note;
	public int width;
	public int height;
	public int depth;
	public int startIndex;
	public int endIndex;
	public int status;
	public int flags;
	public int priority;
	public byte[] iconData;
	public byte[] imageData;
	/**
	 * Both scale factors start at 1 rather than the zero default for float fields.
	 */
	public float scaleX = 1;
	public float scaleY = 1;

	Projection overlay = null;
}
