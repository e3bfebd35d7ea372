package unnamed;

final class ActionHandler extends MapSelectList {
    private final RouteStartAction owner;

    ActionHandler(RouteStartAction owner, Coordinate2 start, MapDescriptorBase end) {
        super(start, end);
        this.owner = owner;
    }

    public final void onMapSelected(MapDescriptorBase md) {
        if (null != md) {
            NmsScreen.getCurrent().reloadEntries();

            NmsScreen.getCurrent().matchRoute(md, NmsScreen.getEntries(owner.menu)[owner.index].getPosition());

            NmsScreen.getCurrent().onEntrySelected(NmsScreen.getEntries(owner.menu)[owner.index]);

            TaskExecutor.execute(new RefreshTask(this));

            NmsScreen.getEntries(owner.menu)[owner.index].setFlag2(true);

        } else {
            NmsScreen.getCurrent().refreshTitle();
        }
    }
}
