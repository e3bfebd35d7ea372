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
     * The current NMS screen is hidden first. The index must be valid within the menu's entries.
     */
    public final void execute() {
    	NmsScreen.getCurrent().hide();
        ActionHandler actionHandler;
        (actionHandler = new ActionHandler(this, NmsScreen.getEntries(this.menu)[this.index].getPosition(), this.menu.getRoute())).show();
    }
}
