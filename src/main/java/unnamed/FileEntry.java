/*
 * Data behind one list item: type (1 parent, 2 directory, 3 selectable), URL path and raw name.
 */
package unnamed;

final class FileEntry {
    public String name;
    public String path;
    public int type;

    public FileEntry(FileExplorer fileExplorer, int type, String path, String name) {
        this.type = type;
        this.path = path;
        this.name = name;
    }
}
