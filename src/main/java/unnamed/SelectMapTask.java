package unnamed;

final class SelectMapTask extends BackgroundTask {

    private final MapDescriptorBase map;
    private final NavBrowserList2 panel;

    SelectMapTask(NavBrowserList2 panel, MapDescriptorBase map) {
        this.panel=panel;
        this.map=map;
    }

    public final void execute() {
        // map must be a MapAtlas, or the cast throws ClassCastException.
        NavBrowserList2.setMapGroup(panel, (MapAtlas)map);
        NavBrowserList2.populate(panel, true);
    }
}
