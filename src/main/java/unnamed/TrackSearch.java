package unnamed;

import fendelor.apps.navBrowser.NavBrowser;

/**
 * The tour service ("Tourensuche") as the search form sees it: its name and page size, the
 * browser's position, map, GPS and menu, the licence gate for tours, and the menu entry that
 * reopens the last result list. The search itself and its results live in TrackSearch2.
 */
public final class TrackSearch implements Event {

    /** Number of tours listed on one page of the result list. */
    private static final int PAGE_SIZE = 10;

    public static TrackSearch instance = new TrackSearch();

    /** Callback of the "Suchergebnis" menu entry; reopens the result list. */
    public static Event event = instance;

    private TrackSearch() {
    }

    public static String getName() {
        return "Tourensuche";
    }

    /** Page step of the result list. */
    public static int getColor() {
        return PAGE_SIZE;
    }

    /**
     * Asks whether to search online ("Mit Netz") or over the local tours; NetworkToggleListener
     * opens the empty search form in the chosen mode.
     */
    public static void newSearch() {
        Dialogs.showCommandAlert(getName(), "Mit Netz oder ohne Netz suchen?", new javax.microedition.lcdui.Command[] {
                new javax.microedition.lcdui.Command("Mit Netz", javax.microedition.lcdui.Command.OK, 1),
                new javax.microedition.lcdui.Command("Ohne Netz", javax.microedition.lcdui.Command.CANCEL, 2) },
                new NetworkToggleListener());
    }

    /**
     * Loads a tour that is not free: with a tour licence at once, otherwise the licence dialog is
     * shown instead.
     */
    public static void start(TourLoadTask loader) {
        if (LicenseManager.getInstance().hasTourLicense()) {
            TaskExecutor.execute(loader);
        } else {
            LicenseManager.getInstance().showLicenseDialog();
        }
    }

    /** Drops the last search and its results. */
    public static void stop() {
        TrackSearch2.instance = null;
    }

    private static int searchFormMode() {
        return (TrackSearch2.instance != null && TrackSearch2.instance.isLoaded()) ? 1 : 0;
    }

    /** Menu entry chosen: the result page that was shown last is shown again. */
    public final void fire(Object data) {
        new SearchForm2(searchFormMode()).resumeSearch();
    }

    /** Position the map view stands at, or null without one. */
    public final Coordinate getOrigin() {
        NavState view = NavBrowser.instance.getRenderer();
        return view == null ? null : view.getLocation();
    }

    /** Map shown by the map view, or null. */
    public final MapDescriptor getMapDescriptor() {
        NavState view = NavBrowser.instance.getRenderer();
        return view == null ? null : view.getPosition();
    }

    /** Where GPS listeners are added and removed. */
    public final RouteListener getRouteListener() {
        return NavBrowser.instance.getTrackerListener();
    }

    /** Connects the GPS receiver, so that the form gets a position. */
    public final void prepareGps() {
        NavBrowser.instance.scheduleGpsStart();
    }

    public final Registry getRegistry() {
        return NavBrowser.instance.getRegistry();
    }

    /** Shows a loaded tour as the browser's current track. */
    public final void showTrack(Track track) {
        NavBrowser.instance.setCurrentTrack(track);
    }
}
