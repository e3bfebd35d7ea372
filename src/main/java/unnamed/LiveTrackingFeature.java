package unnamed;

/**
 * The live tracking feature. This build has no live tracking service, so enabling it only
 * records the state; LiveTracking stays empty.
 */
public final class LiveTrackingFeature {

    public final String name;
    public final boolean enabled;

    public LiveTrackingFeature(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }
}
