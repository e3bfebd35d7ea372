package unnamed;

/**
 * The PC connection module (data exchange with the desktop application).
 */
public final class PcConnectModule {

    public static String getName() {
        return "PC Connect";
    }
}
