/*
 * Plain holder for an entry's type code, name and path; the browser argument is not kept.
 */
package unnamed;

final class TypedEntry {
  public int type;
  public String name;
  public String path;

   public TypedEntry(FileBrowser browser, int type, String name, String path) {
    this.type = type;
    this.name = name;
    this.path = path;
  }
}
