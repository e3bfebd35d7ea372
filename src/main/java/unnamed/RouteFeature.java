package unnamed;

/**
 * The waypoint feature ("Wegpunkte"). When enabled, WaypointMenu adds its entries to the
 * waypoint menu.
 */
public final class RouteFeature {

    public final String name;
    public final boolean enabled;

    public RouteFeature(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
        if (enabled && App.host != null) {
            try {
                WaypointMenu.register(App.host);
            } catch (Exception e) {
                Log.logException("0160 " + name, e);
            }
        }
    }
}
