/*
 * Opens a map chosen for a route start and ties it to one menu entry. A non-null descriptor
 * reloads the entries and matches the route to the entry at owner.index of owner.menu. It then
 * selects that entry, shows the map and sets the entry's flag2. A null descriptor only refreshes
 * the title.
 */
package unnamed;

final class ActionHandler extends MapSelectList {
    private final RouteStartAction owner;

    ActionHandler(RouteStartAction owner, Coordinate start, MapDescriptorBase end) {
        super(start == null ? null : new Coordinate2(start.getLatitude(), start.getLongitude(), start.getAltitude()), end);
        this.owner = owner;
    }

    public final void onMapSelected(MapDescriptorBase md) {
        if (null != md) {
            NmsScreen.getCurrent().reloadEntries();

            NmsScreen.getCurrent().matchRoute(md, NmsScreen.getEntries(owner.menu)[owner.index].getPosition());

            NmsScreen.getCurrent().onEntrySelected(NmsScreen.getEntries(owner.menu)[owner.index]);

            AppContext.instance.showMap();

            NmsScreen.getEntries(owner.menu)[owner.index].setFlag2(true);

        } else {
            NmsScreen.getCurrent().refreshTitle();
        }
    }
}
