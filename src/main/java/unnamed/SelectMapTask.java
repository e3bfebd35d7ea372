package unnamed;

final class SelectMapTask extends BackgroundTask {

    private final Descriptor map;
    private final NavBrowserList2 panel;

    SelectMapTask(NavBrowserList2 panel, Descriptor map) {
        this.panel=panel;
        this.map=map;
    }

    public final void execute() {
        // map must be a MapGroup, or the cast throws ClassCastException.
        NavBrowserList2.setMapGroup(panel, (MapGroup)map);
        NavBrowserList2.populate(panel, true);
    }
}
