package unnamed;

/**
 * The PC connection feature. This build has no PC connection service, so enabling it only records
 * the state.
 */
public final class PcConnectFeature {

    public final String name;
    public final boolean enabled;

    public PcConnectFeature(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }
}
