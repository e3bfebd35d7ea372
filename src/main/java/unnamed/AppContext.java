package unnamed;

import fendelor.apps.navBrowser.NavBrowser;

/**
 * Static access to the running browser. navContext and instance refer to the same NavBrowser, set
 * when the splash screen hands it over and cleared by AppResetTask.
 */
public final class AppContext {

    /** The running browser, seen through its host interface. */
    public static NavContext navContext = null;

    /** The running browser. */
    public static NavBrowser instance = null;

    public static void setBrowser(NavBrowser browser) {
        instance = browser;
        navContext = browser;
    }

    /**
     * Adds a component to the host's list, where App.dispatch reaches it. A second registration
     * of an equal component is logged and ignored.
     */
    public static void registerListener(Object component) {
        try {
            App.register(component);
        } catch (InvalidPathException e) {
            Log.logException("registerListener", e);
        }
    }

    /**
     * True when the network is offered: the JAD's "Net" entry resolves on the running browser.
     */
    public static boolean isAvailable() {
        return navContext != null && navContext.resolveName("Net") != null;
    }

    /**
     * Content downloads need a real licence: the full version or the tour service.
     */
    public static boolean checkLicense() {
        LicenseManager licenses = LicenseManager.getInstance();
        return licenses.hasFullLicense() || licenses.hasTourLicense();
    }

    /**
     * Usage counting pings go over the network, so they follow its availability.
     */
    public static boolean isCountingEnabled() {
        return isAvailable();
    }
}
