/*
 * Holds a parsed map descriptor: an id and a folder name split from one string, plus its reference
 * grids.
 */
package unnamed;

public final class MapDescriptor2 {
	public String mapId;
	public String folderName;
	public Grid[] refSections;

	public  MapDescriptor2(String firstSection, Grid[] refSections,
			int version) {
		String[] parts = PathUtil.split(firstSection, 59, 2);
		this.mapId = parts[0];
		this.folderName = parts[1];
		this.refSections = refSections;
	}
}
