package unnamed;

/**
 * Statistic class to show the length of the current tour in km
 */
public final class TourLengthStatistic extends Statistic {
    /**
     * object identifier!
     */
    public static int key = -3000000;

    /**
     * reference to "current" tour
     */
    private Track tour = null;


    /**
     * Constructor
     */
    public TourLengthStatistic(int pos) {
        super(pos, "Tourl\u00e4nge (km)", "Dieser Wert zeigt die L\u00e4nge der aktuellen Tour an!", 1000, "statistic_distance.png");
        // store identifier
        key = pos;
    }


    /**
     * updates the tour length
     */
    public final void update(LocationFix lastPosition) {
        // get the current tour
        tour = AppContext.instance.getCurrentTrack();
        if (tour == null) {
            // no tour is loaded so don't bother
            updated = false;
            // Without a track the value becomes the unset marker rather than 0, and updated is
            // false. The length below is truncated by the int cast.
            rawValue = -3000000;
            return;
        }

        // set updated
        updated = true;
        // get tour length
        rawValue = (int) tour.getLength();
    }

}
