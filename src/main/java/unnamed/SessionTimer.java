package unnamed;

/**
 * The licence gate of a session. App.updateFeatures adds the flags of the licences that
 * LicenseManager holds: 7 (bits 1, 2, 4) for the full version, 8 for offline maps, 16 for the
 * tour service. A feature n is licensed when bit (1 << n) is set, so features 0..2 come with the
 * full version, 3 with offline maps and 4 with the tour service. Nothing here adds a flag by
 * itself. The timer only measures how long the session has been running.
 */
public final class SessionTimer {

    public static final int FULL_VERSION = 7;
    public static final int OFFLINE_MAPS = 8;
    public static final int TOUR_SERVICE = 16;

    private static int flags = 0;

    /** Start of the running session in ms, 0 while stopped. */
    private static long startTime = 0L;

    public static synchronized void addFlag(int flag) {
        flags |= flag;
    }

    /** True when all bits of flag are set. */
    public static synchronized boolean hasFlag(int flag) {
        return flag != 0 && (flags & flag) == flag;
    }

    /** True when the licence bit of the feature is set. */
    public static boolean isLicensed(int feature) {
        if (feature < 0 || feature > 30) {
            return false;
        }
        return hasFlag(1 << feature);
    }

    /** Licence-bound content of the feature may be used in this session. */
    public static boolean isAllowed(int feature) {
        return isLicensed(feature);
    }

    /**
     * Detailed atlas levels need the offline map licence or the full version. A refusal shows a
     * hint when showHint is set.
     */
    public static boolean checkFeature(int level, boolean showHint) {
        if (hasFlag(OFFLINE_MAPS) || hasFlag(FULL_VERSION)) {
            return true;
        }
        if (showHint) {
            Dialogs.showInfo("Lizenz", "Die Kartenebene " + level + " ist nur mit einer Lizenz f\u00fcr Offlinekarten verf\u00fcgbar.");
        }
        return false;
    }

    public static synchronized void start() {
        if (startTime == 0L) {
            startTime = System.currentTimeMillis();
        }
    }

    public static synchronized void stop() {
        startTime = 0L;
    }

    /** True while a session is running. */
    public static synchronized boolean isEnabled() {
        return startTime != 0L;
    }


    /** Ends the session and drops the flags; App.updateFeatures adds them again from the licences. */
    public static synchronized void reset() {
        stop();
        flags = 0;
    }

    public static void stopTimer() {
        reset();
    }
}
