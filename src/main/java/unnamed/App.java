package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class App {

    /**
     * Holds the registered components in its history list.
     */
    public static NavContext host = null;

    public static boolean enabled;

    /** Set when data of a newer, unknown format (InvalidVersionException) was met. */
    public static boolean versionMismatch;

    public static void setHost(NavContext host) {
        App.host = host;
        // A new host starts with an empty history list.
        if (App.host != null && App.host.getHistoryList() != null) {
            App.host.getHistoryList().removeAllElements();
        }
    }

    /**
     * Forgets the licence state, so that the next updateFeatures checks the licences again.
     */
    public static void resetState() {
        enabled = false;
    }

    /**
     * Sets the session flags according to the licenses.
     */
    public static void updateFeatures(boolean enabledForSure) {
        // Once enabled is true the license is not checked again. enabledForSure adds the flag
        // without setting enabled.
        if (!enabled) {
            enabled = LicenseManager.getInstance().hasFullLicense();
        }
        if (enabledForSure || enabled) {
            SessionTimer.addFlag(7);
        }
        // Flags are only ever added here, never removed.
        if (!SessionTimer.hasFlag(16) && LicenseManager.getInstance().hasTourLicense()) {
            SessionTimer.addFlag(16);
        }
        if (!SessionTimer.hasFlag(8) && LicenseManager.getInstance().hasOfflineMapLicense()) {
            SessionTimer.addFlag(8);
        }
    }

    /**
     * Registers an object, unless it is already registered.
     *
     * @param o the object to register
     */
    public static void register(Object o) throws InvalidPathException {
        Vector list = host.getHistoryList();
        // contains uses equals, so an equal but distinct object also counts as registered.
        if (list.contains(o)) {
            throw new InvalidPathException("0001 registerComponent(\"@\") failed, already registered!", o.toString());
        }
        list.addElement(o);
    }

    /**
     * Dispatches a message (lightweight event, no source-obj given)
     *
     * @param sigValue the signal
     * @param pathValue the payload
     */
    public static void dispatch(int sigValue, Object pathValue) {
        Vector list = host.getHistoryList();
        Enumeration e = list.elements();
        while (e.hasMoreElements()) {
            Object o;
            // Null entries and objects that are not StateListener are skipped.
            if ((o = e.nextElement()) == null || !(o instanceof StateListener)) {
                continue;
            }
            ((StateListener) o).onEvent(sigValue, pathValue);
        }
    }

    public static boolean hasNet() {
        if (host.resolveName("Net") != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The start dialog (map management) opens after an update only where the network maps are
     * offered; RefreshTask applies the same rule.
     */
    public static boolean isStartDialogEnabled() {
        return DeviceInfo.getInstance().hasFlag(256)
                || (DeviceInfo.isVendor(5) && AppContext.isCountingEnabled())
                || DeviceInfo.isVendor(7);
    }

    /**
     * Fails with an IllegalStateException when the condition does not hold.
     */
    public static void check(boolean condition) {
        if (!condition) {
            throw new IllegalStateException("check failed");
        }
    }

    public static boolean classExists(String fqcn) {
        try {
            Class.forName(fqcn);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Runs the garbage collector unless GuiMaster.hasPointerEvents is set.
     */
    public final static void collectGarbage() {
        if (!GuiMaster.hasPointerEvents) {
            System.gc();
        }
    }
}
