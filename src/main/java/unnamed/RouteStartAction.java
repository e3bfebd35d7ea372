package unnamed;

final class RouteStartAction extends BackgroundTask {
    final int index;
    final NmsScreen menu;

    RouteStartAction(NmsScreen nmsScreen, String title, int index) {
        super(title);
        this.menu = nmsScreen;
        this.index = index;
    }

    /**
     * The NMS list first shows "Warten..." and is locked while the maps are searched. The index must be valid within the menu's entries.
     */
    public final void execute() {
    	NmsScreen.getCurrent().reloadEntries();
        ActionHandler actionHandler;
        (actionHandler = new ActionHandler(this, NmsScreen.getEntries(this.menu)[this.index].getPosition(), this.menu.getRoute())).show();
    }
}
