package unnamed;

/**
 * Listener that adds each new position fix to the associated tour.
 */
final class TrackTouchHandler extends LocationThrottle {
    /**
     * Reference to the associated tour
     */
    private final Track tour;

    /**
     * lock over manipulation of the tour
     */
    private final Track lockTour;


    /**
     * Constructor
     *
     * @param tour      refrence to the current loaded tour
     * @param l         is the listener
     * @param dt        passed to the super class
     * @param maxFixTtf passed to the super class
     * @param newMaxDi  not used
     * @param newMinAcc not used
     * @param lockTour  lock over manipulation of the tour
     */
    TrackTouchHandler(Track tour, FixListener l, int dt, int maxFixTtf, float newMaxDi, float newMinAcc, Track lockTour) {
        // newMaxDi and newMinAcc are ignored; fixed values 0.0f and 1000.0f are passed instead.
        super(l, dt, maxFixTtf, 0.0f, 1000.0f);
        // store current tour
        this.tour = tour;
        this.lockTour = lockTour;
    }


    public final void onFixUpdated(GpsSource provider, LocationFix loc) {
        // A null provider returns before super.onFixUpdated, so nothing is forwarded.
        if (provider == null) {
            return;
        }

        // The extra point is replaced only when the provider state is 1 and the fix is valid;
        // otherwise the update is only forwarded.
        if (provider.getState() == 1 && loc != null && loc.hasFix()) {
            // The lock is lockTour, not tour; other code that changes the extra point must lock
            // the same object.
            synchronized (lockTour) {
                Track.setExtraPointOf(tour, new TrackPoint(loc.getPosition(), null, null));
                if (Track.getProjectionOf(tour) != null) {
                    tour.projectPoint(Track.getExtraPointOf(tour));
                }
            }
        }
        // Called for every non-null provider, with or without a fix.
        super.onFixUpdated(provider, loc);
    }


    public final int getId() {
        return 2;
    }

}
