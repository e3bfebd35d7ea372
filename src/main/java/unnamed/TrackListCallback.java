/*
 * List callback that remembers the focused position and, when a value is chosen, starts a
 * GroupLoader with that position and with the MapAtlas currently shown by the owner's listener, if
 * there is one.
 */
package unnamed;

final class TrackListCallback extends ItemList {
    private int index;
    private final MapAtlas screen;
    final MapMenu owner5;

    TrackListCallback(MapMenu owner, MapAtlas screen) {
        this.index = 0;
        this.owner5 = owner;
        this.screen = screen;
    }

    public final void setFocusIndex(int position) {
        // -1 keeps the previous index, so the last chosen row is selected again.
        if(position != -1) {
            this.index = position;
        }

        // Selection uses the stored index, 0 before any row has been chosen.
        this.select(this.index, true);
    }

    /**
     * group stays null unless the listener shows a MapAtlas. The position is stored before the
     * loader starts.
     */
    public final void onValue(Object value, int position) {
        MapAtlas group = null;
        MapMenu menu;
        MainCanvas canvas;
        if((canvas = (menu = this.owner5).listener).content instanceof MapAtlas) {
            group = (MapAtlas)(canvas = (menu = this.owner5).listener).content;
        }

        this.index = position;
        MapAtlas selected = group;
        (new GroupLoader(this, position, selected)).start();
    }
}
