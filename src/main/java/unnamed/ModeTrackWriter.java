package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes the content of a Track into an output file with the given access mode
 */
final class ModeTrackWriter extends FileTask {
    /**
     * Reference to Track that holds the Track data
     */
    private final Track tour;

    /**
     * Standard constructor used by GUIs to perform
     * some kind of writing operation
     *
     * @param nm name of the file
     * @param o  access mode
     */
    ModeTrackWriter(Track tour, String nm, int o) {
        // call super constructor
        super(nm, o);
        this.tour = tour;
    }

    /**
     * Writes in the track's own mode. The mode given to the constructor only goes to FileTask, and
     * the input stream is unused.
     */
    protected final void transfer(InputStream in, OutputStream out) {
        // JUST write the stuff
        tour.write(out, Track.getModeOf(tour));
    }

}
