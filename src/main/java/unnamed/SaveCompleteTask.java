package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Task that writes a track and updates the replaced track once it has completed.
 */
final class SaveCompleteTask extends FileTask {

    /**
     * The tour to be written
     */
    private final Track tour;

    /**
     * Reference to the tour which was replaced by the
     * tour to be written
     */
    private final Track lastTour;


    /**
     * Constructor
     *
     * @param tour    the tour to be written into the output file
     * @param nm      is the name of the file
     * @param o       is the access mode
     * @param lastTour is the last loaded tour
     */
    SaveCompleteTask(Track tour, String nm, int o, Track lastTour) {
        super(nm, o);
        this.tour = tour;
        this.lastTour = lastTour;
    }


    protected final void transfer(InputStream in, OutputStream out) {
        // JUST write the stuff!
        tour.write(out, Track.getModeOf(tour));
    }


    public final void runCompleted() {
        // Runs only when lastTour has distance 0, and lastTour must not be null. Otherwise nothing
        // happens after the write.
        if (lastTour.distance == 0) {
            // If the written track is not an autosave track, the replaced track gets its profile
            // computed before it is renamed with its stats.
            if (!Track.isAutoSaveOf(tour)) {
                lastTour.getProfile(false);

                Track.renameWithStats(lastTour, true);
            }

            // The written track is marked save-pending whether or not it is an autosave track.
            Track.markSavePending(tour, true);
        }
    }

}
