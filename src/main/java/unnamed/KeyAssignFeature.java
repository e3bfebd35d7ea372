package unnamed;

/**
 * The key assignment feature. When enabled, a KeyAssign component is added to the host's list.
 */
public final class KeyAssignFeature {

    public final String name;
    public final boolean enabled;

    public KeyAssignFeature(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
        if (enabled && App.host != null) {
            AppContext.registerListener(new KeyAssign(App.host));
        }
    }
}
