package unnamed;

/**
 * The tour search feature. When enabled, an entry with its name in the search menu opens a new
 * tour search.
 */
public final class PoiFeature implements Event {

    public final String name;
    public final boolean enabled;

    public PoiFeature(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
        if (enabled && App.host != null) {
            Registry menu = App.host.getCache();
            if (menu != null) {
                menu.register(name, null, this, name);
                menu.clear();
            }
        }
    }

    public final void fire(Object data) {
        TrackSearch.newSearch();
    }
}
