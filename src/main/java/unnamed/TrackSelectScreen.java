/*
 * File explorer base for picking .trk files under a given path, with a fixed track-selection
 * title; subclasses decide what choosing a file and closing do.
 */
package unnamed;

public abstract class TrackSelectScreen extends FileExplorer {
    private static final String[] TRACK_EXTENSIONS = new String[]{".trk"};

    public TrackSelectScreen(String path) {
        super("Track ausw\u00e4hlen", path, 31, TRACK_EXTENSIONS);
    }

    public abstract void onFileSelected(String fileName);

    public abstract void onClose();

    /** Back from the chooser closes it. */
    public final void onBack() {
        onClose();
    }
}
