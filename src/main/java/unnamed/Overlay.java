package unnamed;

/**
 * A pane drawn over the map in place of the menu panel (see RepaintTask): a map view that
 * paints its own content over the map image.
 */
public abstract class Overlay extends MapView2 {
    protected Overlay() {
        super();
    }
}
