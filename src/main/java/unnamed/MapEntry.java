package unnamed;

/**
 * projection is not set by the constructor and stays null until assigned.
 */
public final class MapEntry {


	/** Map type, shown in the download form. */
	public String type;
	/** Map name. */
	public String name;
	/** Projection data of the map. */
	public MapDescriptor projection;


	public MapEntry(String type, String name) {
		this.type = type;
		this.name = name;
	}


	public final String toString() {
		return "type=" + this.type + ";name=" + this.name;
	}


}
