/*
 * File explorer for picking a track, filtered on .trk, .pk and .gpx, with the detail text
 * formatted by TrackDetailFormatter.
 */
package unnamed;

public abstract class TrackChooser extends FileExplorer {
  private static final String[] EXTENSIONS = new String[]{".trk", ".pk", ".gpx" };

  static {
    String[] defaultExtensions = new String[]{".trk", ".gpx" };
  }
  
  public TrackChooser(String startPath) {
    super("Track ausw\u00E4hlen", startPath, 31,
        EXTENSIONS, new TrackDetailFormatter());
  }
}
