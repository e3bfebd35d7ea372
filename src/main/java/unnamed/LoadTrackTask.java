package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Task class to load a track from disk
 */
final class LoadTrackTask extends FileTask {

    /**
     * The Track that is to be loaded
     */
    private final Track tour;


    /**
     * Raw read the file?
     */
    private final boolean raw;

    /**
     * flag passed on to the reading methods
     */
    private final boolean merge;

    /**
     * The format of the file to be loaded
     */
    private final FileFormat format;

    /**
     * flag passed on to the parser
     */
    private final boolean keepOpen;


    /**
     * Constructor
     *
     * @param tour     to be loaded
     * @param n        is the filename
     * @param raw      read the input raw?
     * @param merge    flag passed on to the reading methods
     * @param format   source format
     * @param keepOpen flag passed on to the parser
     */
    LoadTrackTask(Track tour, String n, boolean raw, boolean merge, FileFormat format, boolean keepOpen) {
        // call super
        super(n);
        // memorize
        this.tour = tour;
        // The super call passes only the file name, unlike the writing tasks, which also pass a
        // mode.
        this.raw = raw;
        this.merge = merge;
        this.format = format;
        this.keepOpen = keepOpen;
    }


    /**
     * Load the data from the input file
     */
    protected final void transfer(InputStream in, OutputStream out) {
        // The raw path takes only merge; format and keepOpen matter only when parsing text. The
        // output stream is unused.
        if (raw) {
            Track.readStreamOf(tour, in, merge);
        } else {
            tour.parseTrackText(in, merge, format, keepOpen);
        }
    }

}
