package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * This is a simple implementation of a FileTask
 * object which writes the content of a Track into an output file
 */
final class TrackWriter extends FileTask {

    /**
     * The Tour to be written into a output file
     */
    private final Track tour;


    /**
     * Standard constructor used by GUIs to perform
     * some kind of writing operation
     *
     * @param tour to be written into the outputfile
     * @param nm   of the file
     * @param o    access mode (not used)
     */
    TrackWriter(Track tour, String nm, int o) {
        // call super constructor
        super(nm, 3);
        // The o argument is ignored, and mode 3 always goes to FileTask. The track is written in
        // its own mode, and the input stream is unused.
        this.tour = tour;
    }


    /**
     * Transfer route data to output stream
     */
    protected final void transfer(InputStream in, OutputStream out) {
        // JUST write the stuff
        tour.write(out, Track.getModeOf(tour));
    }

}
